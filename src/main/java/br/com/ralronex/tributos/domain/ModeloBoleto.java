/*
 * JPA entity for table tribmodelobloqueto that combines a Convenio, a CodigoBarras and an optional
 * InstrucaoBoleto with a description, an entity number, notes, a module and report settings.
 * Equality rests on id alone.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.relatorio.TipoRelatorio;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * toString also prints the associated entities, so it calls each of their own toString methods.
 */
@Entity
@Table(name = "tribmodelobloqueto")
@NoArgsConstructor
@ToString(of = {"id", "descricao", "entidade", "convenio", "codigoBarras", "instrucaoBoleto", "observacao", "modulo", "tipoRelatorio", "relatorio"})
@EqualsAndHashCode(of = {"id"})
public class ModeloBoleto implements EloEntity<Long>, Serializable {

    // Key drawn from sequence S05CDSINSTRUCAOBLOQUETO and stored in column modelobloqueto.
    @Id
    @EloSequence(sequenceName = "S05CDSINSTRUCAOBLOQUETO")
    @Column(name = "modelobloqueto")
    @Getter
    @Setter
    private Long id;

    @Length(max = 60)
    @NotNull(message = "A descrição é obrigatória")
    @Setter
    @Getter
    private String descricao;

    @Setter
    @Getter
    private Long entidade;

    // The mapping allows null, but when bean validation runs it rejects a missing convenio with
    // its own message. codigoBarras below follows the same rule, while instrucaoBoleto may stay
    // null.
    @ManyToOne(optional = true)
    @JoinColumn(name = "convenio", referencedColumnName = "convenio")
    @NotNull(message = "O Convenio é obrigatório")
    @Setter
    @Getter
    private Convenio convenio;

    @ManyToOne(optional = true)
    @JoinColumn(name = "codigobarra", referencedColumnName = "codigobarra")
    @NotNull(message = "O Código de barras é obrigatório")
    @Setter
    @Getter
    private CodigoBarras codigoBarras;

    @ManyToOne(optional = true)
    @JoinColumn(name = "bloquetoinstrucao", referencedColumnName = "bloquetoinstrucao")
    @Setter
    @Getter
    private InstrucaoBoleto instrucaoBoleto;

    // Validation caps the notes at 255 characters. modulo and relatorio carry no length or null
    // constraint.
    @Length(max = 255)
    @Setter
    @Getter
    private String observacao;

    @Setter
    @Getter
    private String modulo;

    @Setter
    @Getter
    private TipoRelatorio tipoRelatorio;

    @Setter
    @Getter
    private Long relatorio;

}
