/*
 * Extends EntidadeInfo with a CNPJ string through Lombok accessors.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.common.dto.EntidadeInfo;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EntidadeWithCnpjInfo extends EntidadeInfo {
    private String cnpj;
}
