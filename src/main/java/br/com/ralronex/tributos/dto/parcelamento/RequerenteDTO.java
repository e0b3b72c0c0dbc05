/*
 * Mutable Lombok holder for a party's id, names, main activity, state registration, CNPJ/CPF and
 * RG, with equality and toString over all seven fields.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class RequerenteDTO {

    private Long id;
    private String nome;
    private String nomeFantasia;
    private String atividadePrincipal;
    private String inscricaoEstadual;
    private String cnpjCpf;
    private String rg;

}
