/*
 * JPA entity for table integracaopixpagodetalhe that holds one detail row: txid, e2eid, boleto,
 * entity, boleto year, a note, an error message and the buscaPorE2E flag.
 */
package br.com.ralronex.tributos.domain.integracaoboleto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;

import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Entity
@EqualsAndHashCode(of = "id")
@Table(name = "integracaopixpagodetalhe")
public class IntegracaoPixPagoDetalhe {

    @Id
    @EloSequence(sequenceName = "seq_integracaopixpagodetalhe")
    private Long id;

    private String txid;

    private String e2eid;

    private Long boleto;

    private Long entidade;

    private Long exercicioboleto;

    private String observacao;

    /**
     * Persisted as a string through BooleanToStringConverter rather than as a database boolean.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean buscaPorE2E;

    private String mensagemErro;
}
