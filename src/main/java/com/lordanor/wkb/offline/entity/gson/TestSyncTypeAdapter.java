/*
 * Tells Gson how to write a TestAnswer as one flat JSON object, with fixed keys in a fixed order.
 */
package com.lordanor.wkb.offline.entity.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.lordanor.wkb.db.bean.TestAnswer;

import java.io.IOException;

public class TestSyncTypeAdapter extends TypeAdapter<TestAnswer> {
  @Override public TestAnswer read(JsonReader in) {
    return null;
  }

  @Override public void write(JsonWriter out, TestAnswer value) throws IOException {
    // value must not be null, because each getter is called on it directly.
    out.beginObject();
    out.name("userid").value(value.getUserid());
    out.name("username").value(value.getUsername());
    // Some keys differ from the getter names: the answer is written as "selected" and lpfileid as
    // "ppid", so renaming a key here changes the JSON produced.
    out.name("selected").value(value.getAnswer());
    out.name("createtime").value(value.getCreatetime());
    out.name("status").value(value.getStatus());
    out.name("ttid").value(value.getTtid());
    out.name("lpid").value(value.getLpid());
    out.name("ppid").value(value.getLpfileid());
    out.endObject();
  }
}
