/*
 * JPA entity in table tribarrecadacaoanualmesdivida holding a single collected amount per
 * five-part key. Equality uses only that key.
 */
package br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao;

import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "tribarrecadacaoanualmesdivida")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = {"id"})
@NoArgsConstructor
public class ArrecadacaoAnualMesDivida implements EloEntity<ArrecadacaoAnualMesDividaId> {

    @EmbeddedId
    private ArrecadacaoAnualMesDividaId id;

    // Starts at zero so a new row adds cleanly into totals.
    private BigDecimal valorArrecadado = BigDecimal.ZERO;

}
