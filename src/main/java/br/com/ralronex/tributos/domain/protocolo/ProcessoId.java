/*
 * Composite key embedded in Processo, with @Data supplying the field-wise equals and hashCode that
 * key comparison relies on.
 */
package br.com.ralronex.tributos.domain.protocolo;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class ProcessoId implements Serializable {

    private Long entidade;
    private Long exercicio;
    private Long idProcesso;
    private Long tipoProcesso;
}
