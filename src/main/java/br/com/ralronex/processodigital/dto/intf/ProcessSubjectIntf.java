package br.com.ralronex.processodigital.dto.intf;

/**
 * Read view of a process subject (assunto) and the type it belongs to.
 */
public interface ProcessSubjectIntf {

    Long getId();

    String getName();

    ProcessTypeIntf getProcessType();
}
