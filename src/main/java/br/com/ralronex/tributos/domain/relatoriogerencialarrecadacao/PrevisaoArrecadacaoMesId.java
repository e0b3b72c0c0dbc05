/*
 * Key of a monthly row: the three parent key parts plus mes, with value equality from @Data.
 */
package br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class PrevisaoArrecadacaoMesId implements Serializable {

    private Long entidade;
    private Long exercicio;
    private Long idPrevisaoArrecadacao;
    private Long mes;

}
