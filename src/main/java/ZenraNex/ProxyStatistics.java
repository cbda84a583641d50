package ZenraNex;

/**
 * The proxy's statistics, each field the entry of GetStatistics with the same index (qosPacketRate
 * entry 11, latency entry 16). Entries 3, 14, 22 and 23 are not copied.
 */
public class ProxyStatistics {
	public int stat0;
	public int stat1;
	public int stat2;
	public int stat4;
	public int stat5;
	public int stat6;
	public int stat7;
	public int stat8;
	public int stat9;
	public int stat10;
	public int qosPacketRate;
	public int stat12;
	public int stat13;
	public int stat15;
	public int latency;
	public int stat17;
	public int stat18;
	public int stat19;
	public int stat20;
	public int stat21;
	public int stat24;
	public int stat25;

	/**
	 * Made only by the Interface whose statistics it holds; the owner is not kept.
	 */
	ProxyStatistics(Interface owner) {
	}
}
