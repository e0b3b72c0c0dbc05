/*
 * Read accessors for a sector, whose parent and children share this type, forming a tree.
 */
package br.com.ralronex.lib.painel.dto.intf;

import java.util.List;
import java.util.UUID;

public interface SectorSearch {

    UUID getId();

    String getName();

    String getAcronym();

    Long getPosition();

    String getCode();

    SectorSearch getParent();

    /**
     * The wildcard lets an implementation return a list of its own subtype.
     */
    List<? extends SectorSearch> getSectors();

    Long getNumberOfUsers();

    String getUnidade();

    String getOrgao();


}
