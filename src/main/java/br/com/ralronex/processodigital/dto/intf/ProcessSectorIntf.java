package br.com.ralronex.processodigital.dto.intf;

import java.util.UUID;

/**
 * Read view of the link between a process and a sector it is in.
 */
public interface ProcessSectorIntf {

    UUID getId();

    SectorIntf getSector();
}
