/*
 * JPA entity in table tribprevisaoarrecadacao, keyed by PrevisaoArrecadacaoId. It stores nine
 * money figures and owns a list of PrevisaoArrecadacaoMes children, which are persisted and
 * removed along with it.
 */
package br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao;

import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "tribprevisaoarrecadacao")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = {"id"})
@NoArgsConstructor
public class PrevisaoArrecadacao implements EloEntity<PrevisaoArrecadacaoId> {

    @EmbeddedId
    private PrevisaoArrecadacaoId id;

    // Every amount starts at zero, so a freshly built instance can be summed or compared without
    // nulls.
    private BigDecimal lancamentoAnual = BigDecimal.ZERO;
    private BigDecimal revisoes = BigDecimal.ZERO;
    private BigDecimal valorRevisado = BigDecimal.ZERO;
    private BigDecimal desconto = BigDecimal.ZERO;
    private BigDecimal valorArrecadar = BigDecimal.ZERO;
    private BigDecimal arrecadacaoTotal = BigDecimal.ZERO;
    private BigDecimal arrecadacaoVista = BigDecimal.ZERO;
    private BigDecimal arrecadacaoParcelado = BigDecimal.ZERO;
    private BigDecimal saldoArrecadar = BigDecimal.ZERO;

    // The child field previsaoArrecadacao owns the foreign key, so each added child must point
    // back to this parent. Removing a child from the list deletes its row. The list starts empty
    // so children can be added before the first save.
    @OneToMany(mappedBy = "previsaoArrecadacao", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<PrevisaoArrecadacaoMes> previsaoArrecadacaoMes = new ArrayList<>();

}
