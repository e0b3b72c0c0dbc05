package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.diarioarrecadacao.TipoOrigemReceita;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One row of the collection diary query (DiarioArrecadacaoRepository): the batch, the payer, the debt, the tributo
 * with its classification and the collected and deducted values. Enum columns come as constant names.
 */
@Data
@NoArgsConstructor
public class DiarioArrecadacaoConsultaDTO {

    private LocalDate dataArrecadacao;

    private TipoMovimento tipoMovimento;

    private Long idLote;

    private String tipoPessoa;

    private String cpfCnpj;

    private String nome;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long idDebito;

    private Long idTipoTributo;

    private String descricaoTipoTributo;

    private String codigoTributo;

    private String codigoTipoOperacaoDeducao;

    private String descricaoTipoOperacaoDeducao;

    private Long idLoteItemIntegracaoContabil;

    private Long idTipoOperacaoDeducao;

    private Long situacaoLegal;

    private TipoOrigemReceita tipoOrigemReceita;

    private ClassificacaoTributo classificacaoTributo;

    private BigDecimal valorTributo;

    private BigDecimal valorDeducao;

}
