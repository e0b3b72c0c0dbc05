/*
 * A named group of signers with a completion flag; each SignerDTO in the list carries only a name
 * and email.
 */
package br.com.ralronex.processodigital.dto;

import br.com.ralronex.processodigital.dto.intf.SignerGroupIntf;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SignerGroupDTO implements SignerGroupIntf {
    private UUID id;
    private String name;
    /**
     * False unless set.
     */
    private boolean completed;
    private List<SignerDTO> signers;
}
