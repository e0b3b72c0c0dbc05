package br.com.ralronex.processodigital.dto.intf;

import java.time.LocalDateTime;
import java.util.UUID;

/**
 * Read view of a record that a user of a sector viewed a process, and when.
 */
public interface ProcessViewedIntf {

    UUID getId();

    UserIntf getUser();

    SectorIntf getSector();

    LocalDateTime getViewingDate();
}
