package br.com.ralronex.processodigital.dto.intf;

import java.util.UUID;

/**
 * Read view of a recipient of a process.
 */
public interface ProcessRecipientIntf {

    UUID getId();
}
