package br.com.ralronex.processodigital.dto.intf;

import java.util.UUID;

/**
 * Read view of a user of the processo-digital service.
 */
public interface UserIntf {

    UUID getId();

    String getCnpjCpf();

    String getName();

    String getEmail();

    Boolean getExternal();
}
