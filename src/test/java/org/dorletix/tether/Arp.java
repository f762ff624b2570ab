/*
 * Swaps WifiApManager's static arpTable for a temp file on first use, then overwrites that file
 * with the header row and one row per entry; a call with no entries leaves only the header.
 */
package org.dorletix.tether;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Points the hotspot at an ARP table that a test writes, in place of the host's /proc/net/arp. */
public final class Arp {
  public static void write(String... entries) throws IOException {
    // Later calls keep the temp file already chosen.
    if (WifiApManager.arpTable.getPath().startsWith("/proc"))
      WifiApManager.arpTable = File.createTempFile("arp", null);
    StringBuilder table = new StringBuilder("IP address       HW type     Flags       HW address            Mask     Device\n");
    for (String entry : entries)
      table.append(entry).append('\n');
    Files.write(WifiApManager.arpTable.toPath(), table.toString().getBytes());
  }
}
