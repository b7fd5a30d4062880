/*
 * Static lookup tables for display delays: DELAY_MILLIS maps each delay label to milliseconds, and
 * DELAY_LABELS maps a seconds string back to the same label, both in insertion order.
 */
package app.payment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PaymentCodes
{
	public final static Map<String, Integer> DELAY_MILLIS;
	public final static Map<String, String> DELAY_LABELS;
	static
	{
		HashMap<String, String> codes = new HashMap<String, String>()
		{
			{
				put("9000", "订单支付成功");
				put("8000", "正在处理中");
				put("4000", "订单支付失败");
				put("5000", "重复请求");
				put("6001", "用户中途取消");
				put("6002", "网络连接出错");
				put("6004", "支付结果未知");
				put("其它", "其它支付错误");
			}
		};

		DELAY_MILLIS = new LinkedHashMap<String, Integer>()
		{
			{
				put("不消失", 0);
				put("1秒消失", 1 * 1000);
				put("2秒消失", 2 * 1000);
				put("3秒消失", 3 * 1000);
				put("4秒消失", 4 * 1000);
				put("5秒消失", 5 * 1000);
				put("10秒消失", 10 * 1000);
			}
		};

		DELAY_LABELS = new LinkedHashMap<String, String>()
		{
			{
				put("0", "不消失");
				put("1", "1秒消失");
				put("2", "2秒消失");
				put("3", "3秒消失");
				put("4", "4秒消失");
				put("5", "5秒消失");
				put("10", "10秒消失");
			}
		};

	};
	
	public static String delaySeconds(String key)
	{
		Integer integer = DELAY_MILLIS.get(key);
		if(integer==null){
			return null;
		}
		else{
			// Integer division turns the stored milliseconds into whole seconds, e.g. the 3000
			// entry gives "3", a key that DELAY_LABELS accepts; a label that is not in the map
			// returns null.
			return ""+(integer/1000);
		}
	}
}
