package br.com.ralronex.tributos.domain.acrescimo;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.listener.IndiceCompostoListener;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.ehcache.sizeof.annotations.IgnoreSizeOf;

/**
 * Composite correction index: which index a correction form uses over a period.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "dataInicial", "dataFinal"})
@Entity
@Table(name = "TRIBINDICECOMPOSTO")
@EntityListeners(IndiceCompostoListener.class)
public class IndiceComposto implements EloEntity<IndiceCompostoId>, Serializable {

    @EmbeddedId
    private IndiceCompostoId id = new IndiceCompostoId();

    @Caption("Data Inicial")
    private LocalDate dataInicial;

    @Caption("Data Final")
    private LocalDate dataFinal;

    /**
     * When true, a period of this index that starts where the previous one ended is charged again.
     */
    @Caption("Sobrepor Período")
    private Boolean sobreporPeriodo;

    /**
     * Correction form that takes over from this period on (null: the form of the key goes on).
     */
    @ManyToOne
    @JoinColumn(name = "novaformacorrecao")
    @JsonIgnoreProperties("indices")
    @IgnoreSizeOf
    private FormaCorrecao novaFormaCorrecao;

    /**
     * Sequence of the entidade correção (same entidade and exercício) that applies in this period.
     */
    private Long entidadeCorrecaoSequencia;

    /**
     * When true, the first period of a monthly index starts on the alternative monthly date.
     */
    private Boolean utilizaDataAlternativaIndiceMensal;

    @JsonIgnore
    public FormaCorrecao getFormaCorrecao() {
        return id == null ? null : id.getFormaCorrecao();
    }

    public void setFormaCorrecao(FormaCorrecao formaCorrecao) {
        if (id == null) {
            id = new IndiceCompostoId();
        }
        id.setFormaCorrecao(formaCorrecao);
    }

    @JsonIgnore
    public IndiceCorrecao getIndiceCorrecao() {
        return id == null ? null : id.getIndiceCorrecao();
    }

    public boolean utilizaDataAlternativaIndiceMensal() {
        return Boolean.TRUE.equals(utilizaDataAlternativaIndiceMensal);
    }
}
