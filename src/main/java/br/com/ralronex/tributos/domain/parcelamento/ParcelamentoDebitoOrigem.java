/*
 * JPA entity whose identity is a composite key linking a parcelamento, an origin debito and a new
 * debito. Lombok equality and hash code compare that embedded key.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Debito;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.beans.BeanUtils;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@Entity
@Table(name = "tribparcelamentodebitoorigem")
public class ParcelamentoDebitoOrigem implements EloEntity<ParcelamentoDebitoOrigemPk> {

    @EmbeddedId
    private ParcelamentoDebitoOrigemPk id;

    /**
     * Returns a new instance with a newly built key made from the three arguments. BeanUtils
     * copies the other bean properties but skips id, so the copy never shares this instance's key
     * object.
     */
    public ParcelamentoDebitoOrigem copy(Parcelamento parcelamento, Debito debitoOrigem, Debito debitoNovo) {
        ParcelamentoDebitoOrigem parcelamentoDebitoOrigem = new ParcelamentoDebitoOrigem();
        BeanUtils.copyProperties(this, parcelamentoDebitoOrigem, "id");
        ParcelamentoDebitoOrigemPk id = ParcelamentoDebitoOrigemPk.builder().parcelamento(parcelamento)
            .debito(debitoOrigem).debitoNovo(debitoNovo).build();
        parcelamentoDebitoOrigem.setId(id);
        return parcelamentoDebitoOrigem;
    }

}
