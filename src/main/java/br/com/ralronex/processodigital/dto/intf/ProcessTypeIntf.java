package br.com.ralronex.processodigital.dto.intf;

/**
 * Read view of a process type of the processo-digital service.
 */
public interface ProcessTypeIntf {

    Long getId();

    String getName();

    String getDescription();
}
