/*
 * Embeddable composite key made of three lazy many-to-one references: the parcelamento, the origin
 * debito and the new debito. ParcelamentoDebitoOrigem.copy assembles it through the Lombok
 * builder. Key equality compares the three referenced entities, so it depends on how Parcelamento
 * and Debito define equals.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.tributos.domain.Debito;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PUBLIC)
@Builder
@Embeddable
public class ParcelamentoDebitoOrigemPk implements Serializable {

    /**
     * JPA requires composite keys to be Serializable, and the fixed version id is used when
     * serialized keys are read back.
     */
    private static final long serialVersionUID = 1L;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idparcelamento", referencedColumnName = "idparcelamento")
    private Parcelamento parcelamento;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebito", referencedColumnName = "iddebito")
    private Debito debito;

    /**
     * Second reference to Debito, joined through iddebitonovo but pointing at the same iddebito
     * key column as debito above.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddebitonovo", referencedColumnName = "iddebito")
    private Debito debitoNovo;

}
