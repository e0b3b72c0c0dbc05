/*
 * JPA entity for table tribprevisaoarrecadacaomes, keyed by a four-part embedded id, that holds
 * monetary amounts for one month of a PrevisaoArrecadacao. Its parent is reached lazily through
 * the first three key columns.
 */
package br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "tribprevisaoarrecadacaomes")
public class PrevisaoArrecadacaoMes implements EloEntity<PrevisaoArrecadacaoMesId>, Serializable {

    @EmbeddedId
    private PrevisaoArrecadacaoMesId id;

    /**
     * Every amount starts at zero, so a new row holds no null totals unless a setter assigns one.
     */
    private BigDecimal arrecadacaoTotal = BigDecimal.ZERO;
    private BigDecimal arrecadacaoVista = BigDecimal.ZERO;
    private BigDecimal arrecadacaoParcelado = BigDecimal.ZERO;
    private BigDecimal revisao = BigDecimal.ZERO;
    private BigDecimal revisado = BigDecimal.ZERO;
    private BigDecimal desconto = BigDecimal.ZERO;
    private BigDecimal saldo = BigDecimal.ZERO;

    /**
     * JsonIgnore keeps the lazy parent out of serialized output.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({@JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "idprevisaoarrecadacao", referencedColumnName = "idprevisaoarrecadacao", insertable = false, updatable = false)})
    private PrevisaoArrecadacao previsaoArrecadacao;
}
