/*
 * Maps a Bloqueto and its optional CNAB240 parameters into the text-only payload of Bradesco's
 * signed online registration. from fills the beneficiary CNPJ, contract and title fields from the
 * convenio and boleto, then the charges from the parameters, then the payer from the person's main
 * contact and address. Any field it does not reach keeps its declared default. The package-private
 * static helpers do all the number and text formatting, and EmissaoBoletoBradescoHibridoDTO calls
 * them too, so a change to any helper alters both payloads.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bradesco;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.Agencia;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.ContatoPessoa;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoDesconto;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoEspecieTitulo;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoJuros;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoMulta;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

/**
 * Payload of Bradesco's signed (PKCS#7) online boleto registration ("registro online"): beneficiary
 * contract, title data, charges and payer. Every field is text; values go in cents, percentages
 * with five implied decimals and dates as dd.MM.yyyy.
 */
@Data
@NoArgsConstructor
public class EmissaoBoletoBradescoDTO {

    /**
     * These constants are shared by static import with the hybrid payload. The two code constants
     * are compared against the juros, multa and discount codes of the CNAB240 parameters.
     */
    static final String CODIGO_BANCO = "237";
    static final Long CODIGO_VALOR_FIXO = 1L;
    static final Long CODIGO_PERCENTUAL = 2L;
    static final DateTimeFormatter FORMATO_DATA = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    private String nuCPFCNPJ;
    private String filialCPFCNPJ;
    private String ctrlCPFCNPJ;
    private String cdTipoAcesso;
    private String clubBanco;
    private String cdTipoContrato;
    /**
     * Fields with initializers keep these values unless from overwrites them: numeric fields
     * default to "0" and free text to an empty string, so neither kind is sent as null.
     */
    private String nuSequenciaContrato = "0";
    private String idProduto;
    private String nuNegociacao;
    private String cdBanco = CODIGO_BANCO;
    private String eNuSequenciaContrato = "0";
    private String tpRegistro;
    private String cdProduto = "0";
    private String nuTitulo;
    private String nuCliente;
    private String dtEmissaoTitulo;
    private String dtVencimentoTitulo;
    private String tpVencimento;
    private String vlNominalTitulo;
    private String cdEspecieTitulo;
    /**
     * Both stay "0" unless the parameters give a positive protest term.
     */
    private String tpProtestoAutomaticoNegativacao = "0";
    private String prazoProtestoAutomaticoNegativacao = "0";
    private String controleParticipante = "";
    private String cdPagamentoParcial = "";
    private String qtdePagamentoParcial = "0";
    private String percentualJuros = "0";
    private String vlJuros = "0";
    private String qtdeDiasJuros = "0";
    private String percentualMulta = "0";
    private String vlMulta = "0";
    private String qtdeDiasMulta = "0";
    private String percentualDesconto1 = "0";
    private String vlDesconto1 = "0";
    private String dataLimiteDesconto1 = "";
    private String percentualDesconto2 = "0";
    private String vlDesconto2 = "0";
    private String dataLimiteDesconto2 = "";
    private String percentualDesconto3 = "0";
    private String vlDesconto3 = "0";
    private String dataLimiteDesconto3 = "";
    private String prazoBonificacao = "0";
    private String percentualBonificacao = "0";
    private String vlBonificacao = "0";
    private String dtLimiteBonificacao = "";
    private String vlAbatimento = "0";
    private String vlIOF = "0";
    private String nomePagador;
    /**
     * The payer address defaults remain when the person has no main address.
     */
    private String logradouroPagador = "";
    private String nuLogradouroPagador = "";
    private String complementoLogradouroPagador = "";
    private String cepPagador = "0";
    private String complementoCepPagador = "0";
    private String bairroPagador = "";
    private String municipioPagador = "";
    private String ufPagador = "";
    private String cdIndCpfcnpjPagador;
    private String nuCpfcnpjPagador;
    private String endEletronicoPagador = "";
    /**
     * from assigns none of the sacador/avalista fields, so a DTO it builds carries these defaults
     * unless a caller sets them.
     */
    private String nomeSacadorAvalista = "";
    private String logradouroSacadorAvalista = "";
    private String nuLogradouroSacadorAvalista = "";
    private String complementoLogradouroSacadorAvalista = "";
    private String cepSacadorAvalista = "0";
    private String complementoCepSacadorAvalista = "0";
    private String bairroSacadorAvalista = "";
    private String municipioSacadorAvalista = "";
    private String ufSacadorAvalista = "";
    private String cdIndCpfcnpjSacadorAvalista = "0";
    private String nuCpfcnpjSacadorAvalista = "0";
    private String endEletronicoSacadorAvalista = "";

    /**
     * The boleto must carry its nosso número (with the check digit appended, as
     * beforeGenerateBoleto stores it), its model/convenio with the registering entity and the
     * account, and a person. Charges follow the CNAB240 parameters: code 1 sends a value, code 2 a
     * percentage.
     */
    public static EmissaoBoletoBradescoDTO from(Bloqueto boleto, ParametroCNAB240 parametroCNAB240) {
        Convenio convenio = boleto.getModeloBloqueto().getConvenio();
        EmissaoBoletoBradescoDTO dto = new EmissaoBoletoBradescoDTO();

        // The registering entity's CNPJ digits are zero-padded to 14 and split into root (8),
        // branch (4) and check digits (2). A 13-digit value therefore gains one leading zero
        // before the split.
        String cnpj = StringUtils.leftPad(digitos(Optional.ofNullable(convenio.getEntidadeRegistro()).map(Entidade::getCnpj).orElse("")), 14, "0");
        dto.setNuCPFCNPJ(cnpj.substring(0, 8));
        dto.setFilialCPFCNPJ(cnpj.substring(8, 12));
        dto.setCtrlCPFCNPJ(cnpj.substring(12, 14));

        // Carteira digits padded to two, so "9" gives "09".
        dto.setIdProduto(StringUtils.leftPad(digitos(convenio.getCarteira()), 2, "0"));
        dto.setNuNegociacao(numeroNegociacao(convenio));
        dto.setNuTitulo(nossoNumeroSemDv(boleto));
        // Only the last ten characters of the boleto number are kept, so 123456789012 becomes
        // 3456789012.
        dto.setNuCliente(StringUtils.right(String.valueOf(boleto.getBloqueto()), 10));
        // The emission date falls back to today; the due date has no fallback and must be present.
        dto.setDtEmissaoTitulo(Optional.ofNullable(boleto.getDataEmissao()).orElse(LocalDate.now()).format(FORMATO_DATA));
        dto.setDtVencimentoTitulo(boleto.getDataVencimento().format(FORMATO_DATA));
        dto.setVlNominalTitulo(centavos(boleto.getValorBloqueto()));

        // Without parameters, the access, contract, registration, due-type and species fields stay
        // null, and every charge keeps its zero default.
        if (Objects.nonNull(parametroCNAB240)) {
            dto.setCdTipoAcesso(texto(parametroCNAB240.getTipoAcesso()));
            dto.setClubBanco(texto(parametroCNAB240.getClubBanco()));
            dto.setCdTipoContrato(texto(parametroCNAB240.getTipoContrato()));
            dto.setTpRegistro(texto(parametroCNAB240.getTipoRegistro()));
            dto.setTpVencimento(texto(parametroCNAB240.getTipoVencimento()));
            dto.setCdEspecieTitulo(especieTitulo(parametroCNAB240));

            // A positive protest term turns on the automatic protest with that term.
            Long diasProtesto = Optional.ofNullable(parametroCNAB240.getDiasProtesto()).orElse(0L);
            // A term of 30 sets the indicator to "1" and the term to "30"; a zero, negative or
            // missing term keeps both at "0".
            if (diasProtesto > 0) {
                dto.setTpProtestoAutomaticoNegativacao("1");
                dto.setPrazoProtestoAutomaticoNegativacao(diasProtesto.toString());
            }

            // Juros is matched by the code's id: 1 sends the daily amount in cents and 2 sends the
            // rate with five implied decimals. Any other code, or none, leaves juros at "0". In
            // both matched cases the start-day count comes from the same parameter.
            Long codigoJuros = Optional.ofNullable(parametroCNAB240.getCodigoJuros()).map(CNAB240CodigoJuros::getId).orElse(null);
            if (CODIGO_VALOR_FIXO.equals(codigoJuros)) {
                dto.setVlJuros(centavos(parametroCNAB240.getValorJurosDiaTaxa()));
                dto.setQtdeDiasJuros(texto(parametroCNAB240.getDiasCobrancaJuros()));
            } else if (CODIGO_PERCENTUAL.equals(codigoJuros)) {
                dto.setPercentualJuros(percentual(parametroCNAB240.getValorJurosDiaTaxa()));
                dto.setQtdeDiasJuros(texto(parametroCNAB240.getDiasCobrancaJuros()));
            }

            // Multa follows the same id rule, but its day count goes through diasMulta, which
            // forces it into the range 1 to 999.
            Long codigoMulta = Optional.ofNullable(parametroCNAB240.getCodigoMulta()).map(CNAB240CodigoMulta::getId).orElse(null);
            if (CODIGO_VALOR_FIXO.equals(codigoMulta)) {
                dto.setVlMulta(centavos(parametroCNAB240.getValorPercentualMulta()));
                dto.setQtdeDiasMulta(diasMulta(parametroCNAB240));
            } else if (CODIGO_PERCENTUAL.equals(codigoMulta)) {
                dto.setPercentualMulta(percentual(parametroCNAB240.getValorPercentualMulta()));
                dto.setQtdeDiasMulta(diasMulta(parametroCNAB240));
            }

            // The discount is valid up to the due date.
            Long codigoDesconto = Optional.ofNullable(parametroCNAB240.getCodigoDesconto()).map(CNAB240CodigoDesconto::getCodigo).orElse(null);
            // Unlike juros and multa, the discount is matched by the code's codigo, not its id.
            // The limit date copies the already formatted due date, so that date must be set
            // before this step, as it is above.
            if (CODIGO_VALOR_FIXO.equals(codigoDesconto)) {
                dto.setVlDesconto1(centavos(parametroCNAB240.getValorPercentualDesconto()));
                dto.setDataLimiteDesconto1(dto.getDtVencimentoTitulo());
            } else if (CODIGO_PERCENTUAL.equals(codigoDesconto)) {
                dto.setPercentualDesconto1(percentual(parametroCNAB240.getValorPercentualDesconto()));
                dto.setDataLimiteDesconto1(dto.getDtVencimentoTitulo());
            }

            // Abatimento is always sent as a value in cents; null gives "0".
            dto.setVlAbatimento(centavos(parametroCNAB240.getValorAbatimento()));
        }

        Pessoa pessoa = boleto.getPessoa();
        // The name is cut to 70 characters.
        dto.setNomePagador(StringUtils.left(pessoa.getNome(), 70));
        // Legal persons are flagged "2" and every other type "1".
        dto.setCdIndCpfcnpjPagador(TipoPessoa.JURIDICA.equals(pessoa.getTipoPessoa()) ? "2" : "1");
        // Document digits are padded to 14, so an 11-digit CPF gains three leading zeros.
        dto.setNuCpfcnpjPagador(StringUtils.leftPad(digitos(pessoa.getCnpjCpfSemMascara()), 14, "0"));
        // Only a present e-mail is trimmed and cut to 70 characters; otherwise the empty default
        // stays.
        Optional.ofNullable(pessoa.getContatoPrincipal()).map(ContatoPessoa::getEmail)
                .map(email -> StringUtils.left(email.trim(), 70)).ifPresent(dto::setEndEletronicoPagador);

        EnderecoPessoa endereco = pessoa.getEnderecoPrincipal();
        if (Objects.nonNull(endereco)) {
            // Length caps: street 40, number 10, complement 15, district 40, city 30.
            dto.setLogradouroPagador(StringUtils.left(logradouro(endereco), 40));
            dto.setNuLogradouroPagador(StringUtils.left(StringUtils.defaultString(endereco.getNumero()), 10));
            dto.setComplementoLogradouroPagador(StringUtils.left(StringUtils.defaultString(endereco.getComplemento()), 15));
            String cep = cep(endereco);
            // The eight-digit CEP splits into a five-digit prefix and a three-digit suffix.
            dto.setCepPagador(cep.substring(0, 5));
            dto.setComplementoCepPagador(cep.substring(5, 8));
            dto.setBairroPagador(StringUtils.left(Optional.ofNullable(endereco.getBairro()).map(Bairro::getDescricao).orElse(""), 40));
            dto.setMunicipioPagador(StringUtils.left(Optional.ofNullable(endereco.getCidade()).map(Cidade::getDescricao).orElse(""), 30));
            dto.setUfPagador(Optional.ofNullable(endereco.getCidade()).map(Cidade::getUnidadeFederacao).orElse(""));
        }
        return dto;
    }

    static String digitos(String valor) {
        // Removes every non-digit, and null gives an empty string, so callers can pad the result
        // directly.
        return StringUtils.defaultString(valor).replaceAll("\\D", "");
    }

    static String texto(Long valor) {
        // Null becomes "0", which matches the defaults of the numeric fields.
        return Objects.isNull(valor) ? "0" : valor.toString();
    }

    /** 12.34 gives "1234"; null gives "0". */
    static String centavos(BigDecimal valor) {
        // Rounds half-even to cents before shifting, so 12.345 gives "1234" and 12.355 gives
        // "1236". The scale is then zero, so toBigInteger drops nothing.
        return Objects.isNull(valor) ? "0"
                : valor.setScale(2, RoundingMode.HALF_EVEN).movePointRight(2).toBigInteger().toString();
    }

    /** 2.5 (%) gives "250000": five implied decimals; null gives "0". */
    static String percentual(BigDecimal valor) {
        // Rounds half-even to five decimals first, so 0.033 gives "3300".
        return Objects.isNull(valor) ? "0"
                : valor.setScale(5, RoundingMode.HALF_EVEN).movePointRight(5).toBigInteger().toString();
    }

    /** Agência (4 digits) + seven zeros + conta (7 digits), the 18-digit negotiation number. */
    static String numeroNegociacao(Convenio convenio) {
        ContaBancaria conta = convenio.getContaBancaria();
        // Non-digits are removed, then the last four agency digits and the last seven account
        // digits are kept and left-padded. Agency "123" and account "98765-4" give "0123" +
        // "0000000" + "0987654".
        String agencia = Optional.ofNullable(conta).map(ContaBancaria::getAgencia).map(Agencia::getAgencia).map(EmissaoBoletoBradescoDTO::digitos).orElse("");
        String numeroConta = Optional.ofNullable(conta).map(ContaBancaria::getConta).map(EmissaoBoletoBradescoDTO::digitos).orElse("");
        return StringUtils.leftPad(StringUtils.right(agencia, 4), 4, "0")
                .concat("0000000")
                .concat(StringUtils.leftPad(StringUtils.right(numeroConta, 7), 7, "0"));
    }

    /** The stored nosso número carries its check digit at the end, which the bank does not take. */
    static String nossoNumeroSemDv(Bloqueto boleto) {
        String nossoNumero = StringUtils.defaultString(boleto.getNossoNumero());
        String dv = StringUtils.defaultString(boleto.getDvNossoNumero()).trim();
        // The check digit is removed only when it is present and sits at the end: "123456789012"
        // with "2" gives "12345678901", while a number that does not end in it is kept whole. The
        // result is padded to 11 but never cut.
        if (!dv.isEmpty() && nossoNumero.endsWith(dv)) {
            nossoNumero = nossoNumero.substring(0, nossoNumero.length() - dv.length());
        }
        return StringUtils.leftPad(nossoNumero, 11, "0");
    }

    static String especieTitulo(ParametroCNAB240 parametroCNAB240) {
        // The species code is padded to two digits, so 4 gives "04"; without a species the result
        // is "02".
        return Optional.ofNullable(parametroCNAB240.getIdEspecieTitulo())
                .map(CNAB240CodigoEspecieTitulo::getCodigo)
                .map(codigo -> StringUtils.leftPad(codigo.toString(), 2, "0"))
                .orElse("02");
    }

    /** The bank accepts 1 to 999 days for the fine. */
    static String diasMulta(ParametroCNAB240 parametroCNAB240) {
        long dias = Optional.ofNullable(parametroCNAB240.getDiasCobrancaMulta()).orElse(0L);
        // Clamps the count to the accepted range: a missing or zero count becomes 1, and 1500
        // becomes 999.
        return String.valueOf(Math.min(Math.max(dias, 1L), 999L));
    }

    static String logradouro(EnderecoPessoa endereco) {
        // Joins the street type and description and collapses the spaces, so a missing type yields
        // the description alone, with no leading space.
        return StringUtils.normalizeSpace(String.format("%s %s",
                Optional.ofNullable(endereco.getLogradouro()).map(Logradouro::getTipoLogradouroDescricao).orElse(""),
                Optional.ofNullable(endereco.getLogradouro()).map(Logradouro::getDescricao).orElse("")));
    }

    /** Eight digits, restoring leading zeros; "00000000" without a CEP. */
    static String cep(EnderecoPessoa endereco) {
        // The CEP's text is padded only on the left, so 1234000 gives "01234000", which later
        // splits into "01234" and "000".
        return StringUtils.leftPad(Optional.ofNullable(endereco.getCep()).map(Object::toString).orElse(""), 8, "0");
    }
}
