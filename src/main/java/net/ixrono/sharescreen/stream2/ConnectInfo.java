/*
 * Mutable holder of the remote IP plus a port and transport flag for each stream.
 */
package net.ixrono.sharescreen.stream2;

public class ConnectInfo {
	public String ip;
	public int videoPort;
	public boolean videoByTcp;
	public int audioPort;
	public boolean audioByTcp;
}
