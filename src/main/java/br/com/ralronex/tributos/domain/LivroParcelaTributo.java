/*
 * Records one debit installment placed in a book entry, keyed jointly by its LivroRegistro and
 * DebitoParcelaTributo. The static factory copies the amounts and legal status from a
 * GeraLivroDebitoParcelaTributoDTO, while estornado and observacao keep their field defaults.
 * LivroEstornoParcelaTributo rows point back here through all five key columns.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.dto.dividaativa.GeraLivroDebitoParcelaTributoDTO;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Optional;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TRIBLIVROPARCELARECEITA")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(onlyExplicitlyIncluded = true)
public class LivroParcelaTributo implements EloEntity<LivroParcelaTributoId>, Serializable {

    @EmbeddedId
    @EqualsAndHashCode.Include
    @ToString.Include
    private LivroParcelaTributoId id;

    private SituacaoLegal situacaoLegal;

    /**
     * Sub-debt number, filled by of from the DTO or from the debit's own subDivida.
     */
    private Long novaSubDivida;

    private Boolean estornado = Boolean.FALSE;

    @Length(max = 100)
    private String observacao;

    /**
     * The zero defaults apply to instances made with the no-argument constructor, and of
     * overwrites all five amounts with the DTO's values.
     */
    private BigDecimal valor = BigDecimal.ZERO;
    private BigDecimal valorOriginal = BigDecimal.ZERO;
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    public static LivroParcelaTributo of(
            LivroRegistro livroRegistro,
            DebitoParcelaTributo debitoParcelaTributo,
            GeraLivroDebitoParcelaTributoDTO livroParcelaTributoDTO
    ) {

        final LivroParcelaTributoId id = new LivroParcelaTributoId();
        id.setLivroRegistro(livroRegistro);
        id.setDebitoParcelaTributo(debitoParcelaTributo);

        final LivroParcelaTributo livroParcelaTributo = new LivroParcelaTributo();

        livroParcelaTributo.setId(id);
        // Converts the DTO's numeric situacaoLegal through SituacaoLegal.fromValue, so the DTO
        // value must be non-null for intValue to succeed.
        livroParcelaTributo.setSituacaoLegal(SituacaoLegal.fromValue(livroParcelaTributoDTO.getSituacaoLegal().intValue()));
        livroParcelaTributo.setValor(livroParcelaTributoDTO.getValor());
        // valorOriginal takes the same DTO valor, so both amounts start equal.
        livroParcelaTributo.setValorOriginal(livroParcelaTributoDTO.getValor());
        livroParcelaTributo.setValorJuros(livroParcelaTributoDTO.getValorJuros());
        livroParcelaTributo.setValorMulta(livroParcelaTributoDTO.getValorMulta());
        livroParcelaTributo.setValorCorrecao(livroParcelaTributoDTO.getValorCorrecao());
        // Falls back to the debit's subDivida when the DTO gives none. A null DTO value with
        // subDivida 3 yields 3, and a DTO value of 7 yields 7.
        final Long novaSubDivida = Optional.ofNullable(livroParcelaTributoDTO.getNovaSubDivida()).orElse(debitoParcelaTributo.getSubDivida());
        livroParcelaTributo.setNovaSubDivida(novaSubDivida);

        return livroParcelaTributo;
    }
}
