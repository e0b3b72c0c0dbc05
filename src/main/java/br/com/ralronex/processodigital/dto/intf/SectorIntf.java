package br.com.ralronex.processodigital.dto.intf;

import java.util.UUID;

/**
 * Read view of a sector of the processo-digital service.
 */
public interface SectorIntf {

    UUID getId();

    String getName();

    String getAcronym();
}
