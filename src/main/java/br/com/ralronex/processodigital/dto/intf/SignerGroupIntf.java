package br.com.ralronex.processodigital.dto.intf;

import java.util.List;
import java.util.UUID;

/**
 * Read view of a group of signers and whether all of them have signed.
 */
public interface SignerGroupIntf {

    UUID getId();

    String getName();

    boolean isCompleted();

    List<? extends SignerIntf> getSigners();
}
