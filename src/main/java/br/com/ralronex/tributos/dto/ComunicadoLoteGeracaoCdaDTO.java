/*
 * Carries one generation-batch item from a tax-debt certificate batch: the batch status, the
 * taxpayer and their registration, and the principal amount with interest, fine and monetary
 * correction kept as separate values. Lombok generates accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ComunicadoLoteGeracaoCdaDTO implements Serializable {

    private Long idLoteItem;

    private SituacaoLoteCda situacaoLote;

    private Long idPessoa;

    private String nomepessoa;

    private TipoCadastro tipoCadastro;

    private Long cadastroGeral;

    private Long idCadastroGeral;

    private BigDecimal valor;

    private BigDecimal valorJuros;

    private BigDecimal valorMulta;

    private BigDecimal valorCorrecao;
}
