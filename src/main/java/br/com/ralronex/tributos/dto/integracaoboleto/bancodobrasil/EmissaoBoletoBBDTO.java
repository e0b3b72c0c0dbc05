/*
 * Converts a registered-boleto request into a flat set of emission fields for the bank through the
 * static factory from. from takes the boleto model, its convenio, the boleto, the CNAB 240
 * parameters and the payer. It copies and normalizes their values, then builds nested discount,
 * interest, fine, payer and beneficiary objects. criarDescontoDTO builds all three discounts.
 * Lombok supplies the accessors, but the two date setters are written by hand so that they take a
 * LocalDate and store a dd.MM.yyyy string.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil;

import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.CodigoBarras;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.UnidadeFederacao;
import br.com.ralronex.tributos.domain.cnab240.CNAB240Aceite;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoDesconto;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoEspecieTitulo;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoJuros;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoMulta;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.dto.BoletoRegistradoRequestDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.apache.commons.lang.StringUtils;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor
public class EmissaoBoletoBBDTO {

    /**
     * Type code 1 sends the amount in the valor field and code 2 sends it in the porcentagem
     * field. This holds for discounts, interest and fines alike. Any other positive code sets
     * neither field.
     */
    private static Long VALOR = 1L;

    private static Long PORCENTAGEM = 2L;

    /**
     * Every DTO built by from gets this modality.
     */
    private static Long MODALIDADE_SIMPLES = 1L;

    /**
     * Prefix that from adds to the nosso número unless the number already begins with it.
     */
    private static String ZEROS = "000";

    private static final int MAX_LENGTH_MENSAGEM = 165;

    Long numeroConvenio;

    Long numeroCarteira;

    Long numeroVariacaoCarteira;

    Long codigoModalidade;

    /**
     * Stored as text; it can only be set through the LocalDate setter below.
     */
    String dataEmissao;

    String dataVencimento;

    BigDecimal valorOriginal;

    BigDecimal valorAbatimento;

    Long quantidadeDiasProtesto;

    Long quantidadeDiasNegativacao;

    Long orgaoNegativado;

    String indicadorAceiteTituloVencido;

    Long numeroDiasLimiteRecebimento;

    String codigoAceite;

    Long codigoTipoTitulo;

    String descricaoTipoTitulo;

    String indicadorPermissaoRecebimentoParcial;

    String numeroTituloBeneficiario;

    String campoUtilizacaoBeneficiario;

    String numeroTituloCliente;

    String mensagemBloquetoOcorrencia;

    String indicadorPix;

    EmissaoBoletoBBDescontoDTO desconto;

    EmissaoBoletoBBDescontoDTO segundoDesconto;

    EmissaoBoletoBBDescontoDTO terceiroDesconto;

    EmissaoBoletoBBJurosDTO jurosMora;

    EmissaoBoletoBBMultaDTO multa;

    EmissaoBoletoBBPagadorDTO pagador;

    EmissaoBoletoBBBeneficiario beneficiario;

    public static EmissaoBoletoBBDTO from(BoletoRegistradoRequestDTO boletoRegistradoRequestDTO) {
        // The request's own model takes precedence over the boleto's model. One of the two must be
        // non-null, because the convenio is read from it next.
        ModeloBoleto modeloBoleto = Optional.ofNullable(boletoRegistradoRequestDTO.getModeloBoleto())
                .orElseGet(() -> boletoRegistradoRequestDTO.getBoleto().getModeloBloqueto());

        Convenio convenio = modeloBoleto.getConvenio();
        Bloqueto boleto = boletoRegistradoRequestDTO.getBoleto();
        ParametroCNAB240 parametrosCNAB240BB = boletoRegistradoRequestDTO.getParametrosCNAB240();
        Pessoa pessoa = boleto.getPessoa();
        EnderecoPessoa endereco = pessoa.getEnderecoPrincipal();

        EmissaoBoletoBBDTO dto = new EmissaoBoletoBBDTO();

        // A missing convenio number or carteira stays null in the payload instead of failing the
        // conversion.
        dto.setNumeroConvenio(Optional.ofNullable(convenio.getNumeroConvenio()).map(Long::valueOf).orElse(null));
        dto.setNumeroCarteira(Optional.ofNullable(convenio.getCarteira()).map(Long::valueOf).orElse(null));
        dto.setNumeroVariacaoCarteira(Optional.ofNullable(modeloBoleto.getCodigoBarras()).map(CodigoBarras::getCarteiraVariacao).map(Long::valueOf).orElse(null));
        dto.setCodigoModalidade(MODALIDADE_SIMPLES);
        dto.setDataEmissao(boleto.getDataEmissao());
        dto.setDataVencimento(boleto.getDataVencimento());
        dto.setValorOriginal(boleto.getValorBloqueto());
        dto.setValorAbatimento(parametrosCNAB240BB.getValorAbatimento());
        dto.setQuantidadeDiasProtesto(parametrosCNAB240BB.getDiasProtesto());
        // By default an overdue title is accepted for up to diasBaixaDevolucao days, or 0 days
        // when that parameter is absent.
        dto.setIndicadorAceiteTituloVencido(SimNao.SIM.getSigla());
        dto.setNumeroDiasLimiteRecebimento(Optional.ofNullable(parametrosCNAB240BB.getDiasBaixaDevolucao()).orElse(0L));

        // Overrides the defaults above. When the boleto allows payment after the due date, the
        // indicator becomes NAO and the limit becomes 0.
        if(boleto.permitePagamentoAposVencimento()) {
            dto.setIndicadorAceiteTituloVencido(SimNao.NAO.getSigla());
            dto.setNumeroDiasLimiteRecebimento(0L);
        }

        dto.setCodigoAceite(Optional.ofNullable(parametrosCNAB240BB.getAceite()).map(CNAB240Aceite::getId).orElse(null));
        dto.setCodigoTipoTitulo(Optional.ofNullable(parametrosCNAB240BB.getIdEspecieTitulo()).map(CNAB240CodigoEspecieTitulo::getCodigo).orElse(null));
        dto.setDescricaoTipoTitulo(Optional.ofNullable(parametrosCNAB240BB.getIdEspecieTitulo()).map(CNAB240CodigoEspecieTitulo::getDescricao).orElse(null));
        dto.setIndicadorPermissaoRecebimentoParcial(SimNao.NAO.getSigla());
        // Drops the first two characters of the exercise and appends the boleto id. For example,
        // exercise 2024 with id 1234 gives "241234".
        dto.setNumeroTituloBeneficiario(boleto.getExercicioBloqueto().toString().substring(2) + boleto.getId());
        dto.setCampoUtilizacaoBeneficiario(null);
        // For example, "12345" becomes "00012345", while "00012345" is kept unchanged. A null
        // nosso número stays null.
        dto.setNumeroTituloCliente(Optional.ofNullable(boleto.getNossoNumero()).map(nossoNumero -> {
            if (nossoNumero.startsWith(ZEROS)) {
                return nossoNumero;
            }
            return ZEROS.concat(nossoNumero);
        }).orElse(null));
        dto.setMensagemBloquetoOcorrencia(boleto.getDescricaoCobranca());
        // A null hybrid-Pix flag on the convenio is treated as NAO.
        dto.setIndicadorPix(Optional.ofNullable(convenio.getBoletoHibridoComPix()).map(SimNao::fromBoolean).orElse(SimNao.NAO.getSigla()));
        // The first discount expires on the due date. It is null when no discount code is
        // configured.
        dto.setDesconto(criarDescontoDTO(
            Optional.ofNullable(parametrosCNAB240BB.getCodigoDesconto()).map(CNAB240CodigoDesconto::getCodigo).orElse(null),
            parametrosCNAB240BB.getValorPercentualDesconto(),
            boleto.getDataVencimento()));

        // The second and third discounts are built only when the first one exists and has a
        // positive type. They are passed a null expiration date.
        if (Optional.ofNullable(dto.getDesconto()).map(EmissaoBoletoBBDescontoDTO::getTipo).orElse(0L) > 0L) {
            dto.setSegundoDesconto(criarDescontoDTO(Optional.ofNullable(parametrosCNAB240BB.getCodigoDesconto2()).map(CNAB240CodigoDesconto::getCodigo).orElse(null), parametrosCNAB240BB.getValorPercentualDesconto2(), null));
            dto.setTerceiroDesconto(criarDescontoDTO(Optional.ofNullable(parametrosCNAB240BB.getCodigoDesconto3()).map(CNAB240CodigoDesconto::getCodigo).orElse(null), parametrosCNAB240BB.getValorPercentualDesconto3(), null));
        }

        EmissaoBoletoBBJurosDTO jurosMora = new EmissaoBoletoBBJurosDTO();
        // A missing interest code becomes type 0, which leaves both amount fields unset. The same
        // daily rate parameter goes to valor or to porcentagem depending on the type.
        jurosMora.setTipo(Optional.ofNullable(parametrosCNAB240BB.getCodigoJuros()).map(CNAB240CodigoJuros::getId).orElse(0L));
        if (jurosMora.getTipo() > 0L) {
            if (VALOR.equals(jurosMora.getTipo())) {
                jurosMora.setValor(parametrosCNAB240BB.getValorJurosDiaTaxa());
            }

            if (PORCENTAGEM.equals(jurosMora.getTipo())) {
                jurosMora.setPorcentagem(parametrosCNAB240BB.getValorJurosDiaTaxa());
            }
        }
        dto.setJurosMora(jurosMora);

        EmissaoBoletoBBMultaDTO multa = new EmissaoBoletoBBMultaDTO();
        multa.setTipo(Optional.ofNullable(parametrosCNAB240BB.getCodigoMulta()).map(CNAB240CodigoMulta::getId).orElse(0L));
        if (multa.getTipo() > 0L) {
            // The fine starts the day after the due date. A boleto due on the 10th gets a fine
            // date of the 11th.
            multa.setData(boleto.getDataVencimento().plusDays(1L));

            if (VALOR.equals(multa.getTipo())) {
                multa.setValor(parametrosCNAB240BB.getValorPercentualMulta());
            }

            if (PORCENTAGEM.equals(multa.getTipo())) {
                multa.setPorcentagem(parametrosCNAB240BB.getValorPercentualMulta());
            }
        }
        dto.setMulta(multa);

        EmissaoBoletoBBPagadorDTO pagador = new EmissaoBoletoBBPagadorDTO();
        pagador.setTipoInscricao(pessoa.getTipoPessoa());
        pagador.setNumeroInscricao(pessoa.getCnpjCpfSemMascara());
        pagador.setNome(pessoa.getNome());

        // Without a principal address, the payer carries only the inscription type, the document
        // number and the name.
        if (Objects.nonNull(endereco)) {
            // Missing parts become empty strings. normalizeSpace then collapses the leftover gaps
            // and trims the ends before the result is cut to 40 characters.
            String enderecoOuCarteira = String.format("%s %s %s %s",
            Optional.ofNullable(endereco.getLogradouro()).map(Logradouro::getTipoLogradouroDescricao).orElse(""),
            Optional.ofNullable(endereco.getLogradouro()).map(Logradouro::getDescricao).orElse(""),
            Optional.ofNullable(endereco.getNumero()).orElse(""),
            Optional.ofNullable(endereco.getComplemento()).orElse(""));

            pagador.setEndereco(StringUtils.substring(StringUtils.normalizeSpace(enderecoOuCarteira), 0, 40));
            // The CEP is left-padded with zeros to 8 digits. For example, 1310100 becomes
            // "01310100".
            pagador.setCep(Optional.ofNullable(endereco.getCep()).map(cep -> org.apache.commons.lang3.StringUtils.leftPad(cep.toString(), 8, "0")).orElse(null));
            // A missing bairro is sent as an empty string, whereas a missing city is sent as null.
            pagador.setBairro(Optional.ofNullable(endereco.getBairro()).map(Bairro::getDescricao).orElse(""));
            pagador.setCidade(Optional.ofNullable(endereco.getCidade()).map(Cidade::getDescricao).orElse(null));
            // The address's own state is used first. When it is absent, the city's state is used,
            // and null only if neither exists.
            pagador.setUf(Optional.ofNullable(endereco.getUnidadeFederacao()).map(UnidadeFederacao::getUnidadeFederacao).orElse(Optional.ofNullable(endereco.getCidade()).map(Cidade::getUnidadeFederacao).orElse(null)));
        }
        dto.setPagador(pagador);

        EmissaoBoletoBBBeneficiario beneficiario = new EmissaoBoletoBBBeneficiario();
        // The beneficiary is always the issuing entity, identified as a CNPJ, with the entity's
        // CNPJ and name from the request.
        beneficiario.setTipoInscricao(EmissaoBoletoBBBeneficiario.TIPO_INSCRICAO_CNPJ);
        beneficiario.setNumeroInscricao(boletoRegistradoRequestDTO.getCnpjEntidade());
        beneficiario.setNome(boletoRegistradoRequestDTO.getNomeEntidade());
        dto.setBeneficiario(beneficiario);

        return dto;
    }

    /**
     * Returns null when there is no type code. A positive type gets the given expiration date. The
     * amount is then routed by code 1 or 2, so a type of 0 yields an object carrying only its
     * type.
     */
    private static EmissaoBoletoBBDescontoDTO criarDescontoDTO(Long tipoDesconto, BigDecimal valorDesconto, LocalDate dataExpiracao) {
        if (Objects.isNull(tipoDesconto)) {
            return null;
        }

        EmissaoBoletoBBDescontoDTO desconto = new EmissaoBoletoBBDescontoDTO();
        desconto.setTipo(tipoDesconto);

        if (tipoDesconto > 0L) {
            desconto.setDataExpiracao(dataExpiracao);
        }

        if (VALOR.equals(tipoDesconto)) {
            desconto.setValor(valorDesconto);
        }

        if (PORCENTAGEM.equals(tipoDesconto)) {
            desconto.setPorcentagem(valorDesconto);
        }

        return desconto;
    }

    /**
     * A method with this name already exists, so Lombok generates no String setter for this field.
     * A null date throws a NullPointerException.
     */
    public void setDataVencimento(LocalDate dataVencimento) {
        this.dataVencimento = dataVencimento.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    /**
     * Uses the same dd.MM.yyyy pattern and null behaviour as setDataVencimento.
     */
    public void setDataEmissao(LocalDate dataEmissao) {
        this.dataEmissao = dataEmissao.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }
}
