/*
 * Name and email of one signer, read-only after construction through the builder or all-args
 * constructor.
 */
package br.com.ralronex.processodigital.dto;

import br.com.ralronex.processodigital.dto.intf.SignerIntf;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SignerDTO implements SignerIntf {
    private String email;

    private String name;
}
