/*
 * Mutable data holder for one daily collection entry: the date, the payer's person type and
 * document, the tax code and classification, the movement type, the tax and deduction amounts, and
 * a batch id.
 */
package br.com.ralronex.tributos.dto.diarioarrecadacao;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimento;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class DiarioArrecadacaoDTO {

    private Long id;
    private LocalDate dataArrecadacao;
    private TipoPessoa tipoPessoa;
    private String cpfCnpj;
    private SituacaoLegal situacaoLegal;
    private TipoOrigemReceita tipoOrigemReceita;
    private String codigoTributo;
    private String codigoTipoOperacao;
    private String codigoTipoOperacaoDeducao;
    private TipoMovimento tipoMovimento;
    private ClassificacaoTributo classificacaoTributo;
    /**
     * The tax amount and the deduction amount are kept apart, and each has its own operation code
     * field above.
     */
    private BigDecimal valorTributo;
    private BigDecimal valorDeducao;
    private Long idLote;

}
