/*
 * JPA entity on tribbloquetomanual that stores the manual-issue data of one boleto, such as dates,
 * process references, filter and notes. Its key wraps the Bloqueto itself. Equality and toString
 * use only the id, whose own equality rests on the Bloqueto reference.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.time.LocalDate;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "tribbloquetomanual")
@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class BoletoManual implements EloEntity<BoletoManualID> {

    @EmbeddedId
    private BoletoManualID id;

    private LocalDate dataReferencia;

    private LocalDate novoVencimento;

    private Long exercicioProcesso;

    private Long idProcesso;

    private String filtro;

    private String observacao;

    /**
     * Validated only when bean validation runs, and a null value passes the length check.
     */
    @Length(max = 20, message = "Tamanho máximo do Processo SEI é de 20")
    private String processoSei;

}
