package br.com.ralronex.processodigital.dto.intf;

/**
 * Read view of a person who signs a process document.
 */
public interface SignerIntf {

    String getEmail();

    String getName();
}
