package br.com.ralronex.tributos.dto.integracaoboleto.sicredi;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.ContatoPessoa;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoDesconto;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoEspecieTitulo;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoJuros;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang.StringUtils;

/**
 * Request of the Sicredi boleto emission (cobrança) API authenticated by the transaction token:
 * beneficiary (agência, posto, cedente), payer, value, discount, interest and fine. Dates go as
 * dd/MM/yyyy; the discount and interest types are "A" (value) or "B" (percentage). The static
 * helpers also format the payer for the hybrid (Pix) emission.
 */
@Data
@EqualsAndHashCode
@ToString
public class EmissaoBoletoSicrediDTO {

    /** CNAB240 discount code 1: fixed value up to the informed date. */
    public static final Long TIPO_DESCONTO_VALOR_FIXO = 1L;
    /** CNAB240 discount code 2: percentage up to the informed date. */
    public static final Long TIPO_DESCONTO_PERCENTUAL = 2L;
    /** CNAB240 interest code 1: value per day. */
    public static final Long TIPO_JUROS_VALOR_FIXO = 1L;
    /** CNAB240 interest code 2: monthly rate. */
    public static final Long TIPO_JUROS_PERCENTUAL = 2L;
    /** CNAB240 fine code 1: fixed value. */
    public static final Long TIPO_MULTA_VALOR_FIXO = 1L;
    /** CNAB240 fine code 2: percentage. */
    public static final Long TIPO_MULTA_PERCENTUAL = 2L;

    private static final String TIPO_VALOR = "A";
    private static final String TIPO_PERCENTUAL = "B";
    private static final String PESSOA_FISICA = "1";
    private static final String PESSOA_JURIDICA = "2";
    private static final DateTimeFormatter FORMATO_DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final int TAMANHO_ENDERECO = 40;
    private static final int TAMANHO_TELEFONE = 11;

    private String agencia;
    private String posto;
    private String cedente;
    private String nossoNumero;
    private String codigoPagador;
    private String tipoPessoa;
    private String cpfCnpj;
    private String nome;
    private String endereco;
    private String cidade;
    private String uf;
    private String cep;
    private String telefone;
    private String email;
    private String especieDocumento;
    private String codigoSacadorAvalista;
    private String seuNumero;
    private String dataVencimento;
    private BigDecimal valor;
    private String tipoDesconto;
    private BigDecimal valorDesconto1;
    private String dataDesconto1;
    private String tipoJuros;
    private BigDecimal juros;
    private BigDecimal multas;
    private BigDecimal descontoAntecipado;
    private String informativo;
    private String mensagem;

    /**
     * The boleto must carry its model/convenio (agência, posto, cedente), person and nosso
     * número. Without CNAB240 parameters no discount, interest or fine is sent; a code that is
     * neither value nor percentage sends none either.
     */
    public static EmissaoBoletoSicrediDTO from(Bloqueto boleto, ParametroCNAB240 parametrosCNAB240) {
        Convenio convenio = boleto.getModeloBloqueto().getConvenio();
        Pessoa pessoa = boleto.getPessoa();

        EmissaoBoletoSicrediDTO dto = new EmissaoBoletoSicrediDTO();
        dto.setAgencia(StringUtils.leftPad(convenio.getContaBancaria().getAgencia().getAgencia(), 4, "0"));
        dto.setPosto(convenio.getCodigoPosto());
        dto.setCedente(convenio.getCodigoCedente());
        dto.setNossoNumero(boleto.getNossoNumero());

        dto.setTipoPessoa(TipoPessoa.JURIDICA.equals(pessoa.getTipoPessoa()) ? PESSOA_JURIDICA : PESSOA_FISICA);
        dto.setCpfCnpj(pessoa.getCnpjCpfSemMascara());
        dto.setNome(StringUtils.substring(pessoa.getNome(), 0, 40));
        EnderecoPessoa endereco = pessoa.getEnderecoPrincipal();
        if (Objects.nonNull(endereco)) {
            dto.setEndereco(loadEndereco(endereco));
            dto.setCep(loadCep(endereco));
            Optional.ofNullable(endereco.getCidade()).ifPresent(cidade -> {
                dto.setCidade(StringUtils.substring(cidade.getDescricao(), 0, 25));
                dto.setUf(cidade.getUnidadeFederacao());
            });
        }
        dto.setTelefone(loadTelefone(pessoa, null));
        dto.setEmail(Optional.ofNullable(pessoa.getContatoPrincipal()).map(ContatoPessoa::getEmail)
                .map(StringUtils::trimToNull).orElse(null));

        dto.setSeuNumero(StringUtils.right(String.valueOf(boleto.getBloqueto()), 10));
        dto.setDataVencimento(boleto.getDataVencimento());
        dto.setValor(boleto.getValorBloqueto());

        if (Objects.nonNull(parametrosCNAB240)) {
            Optional.ofNullable(parametrosCNAB240.getIdEspecieTitulo())
                    .map(CNAB240CodigoEspecieTitulo::getIdEspecie)
                    .ifPresent(dto::setEspecieDocumento);

            Long codigoDesconto = Optional.ofNullable(parametrosCNAB240.getCodigoDesconto()).map(CNAB240CodigoDesconto::getCodigo).orElse(null);
            if (TIPO_DESCONTO_VALOR_FIXO.equals(codigoDesconto) || TIPO_DESCONTO_PERCENTUAL.equals(codigoDesconto)) {
                dto.setTipoDesconto(TIPO_DESCONTO_PERCENTUAL.equals(codigoDesconto) ? TIPO_PERCENTUAL : TIPO_VALOR);
                dto.setValorDesconto1(parametrosCNAB240.getValorPercentualDesconto());
                // The discount is valid up to the due date itself.
                dto.setDataDesconto1(boleto.getDataVencimento());
            }

            Long codigoJuros = Optional.ofNullable(parametrosCNAB240.getCodigoJuros()).map(CNAB240CodigoJuros::getId).orElse(null);
            if (TIPO_JUROS_VALOR_FIXO.equals(codigoJuros) || TIPO_JUROS_PERCENTUAL.equals(codigoJuros)) {
                dto.setTipoJuros(TIPO_JUROS_PERCENTUAL.equals(codigoJuros) ? TIPO_PERCENTUAL : TIPO_VALOR);
                dto.setJuros(parametrosCNAB240.getValorJurosDiaTaxa());
            }

            Long codigoMulta = Optional.ofNullable(parametrosCNAB240.getCodigoMulta()).map(multa -> multa.getId()).orElse(null);
            dto.setMultas(TIPO_MULTA_VALOR_FIXO.equals(codigoMulta) || TIPO_MULTA_PERCENTUAL.equals(codigoMulta)
                    ? parametrosCNAB240.getValorPercentualMulta() : BigDecimal.ZERO);
        }
        return dto;
    }

    /** Stores the date as dd/MM/yyyy text; the date must not be null. */
    public void setDataVencimento(LocalDate dataVencimento) {
        this.dataVencimento = dataVencimento.format(FORMATO_DATA);
    }

    /** Stores the date as dd/MM/yyyy text; the date must not be null. */
    public void setDataDesconto1(LocalDate dataDesconto) {
        this.dataDesconto1 = dataDesconto.format(FORMATO_DATA);
    }

    /**
     * "tipo logradouro + logradouro + número + complemento", spaces normalized and cut to 40
     * characters.
     */
    public static String loadEndereco(EnderecoPessoa endereco) {
        String result = StringUtils.normalizeSpace(String.format("%s %s %s %s",
                Optional.ofNullable(endereco.getLogradouro()).map(Logradouro::getTipoLogradouroDescricao).orElse(""),
                Optional.ofNullable(endereco.getLogradouro()).map(Logradouro::getDescricao).orElse(""),
                Optional.ofNullable(endereco.getNumero()).orElse(""),
                Optional.ofNullable(endereco.getComplemento()).orElse("")));
        return StringUtils.substring(result, 0, TAMANHO_ENDERECO);
    }

    /**
     * The CEP as eight digits, restoring leading zeros (1310100 gives "01310100"); null without a
     * CEP.
     */
    public static String loadCep(EnderecoPessoa endereco) {
        return Optional.ofNullable(endereco.getCep())
                .map(cep -> StringUtils.leftPad(cep.toString(), 8, "0"))
                .orElse(null);
    }

    /**
     * Digits of the main contact's first filled phone (mobile, home, business), at most 11; when
     * the person has none, the given default is used as it is.
     */
    public static String loadTelefone(Pessoa pessoa, String telefonePadrao) {
        ContatoPessoa contato = Objects.isNull(pessoa) ? null : pessoa.getContatoPrincipal();
        if (Objects.isNull(contato)) {
            return telefonePadrao;
        }
        return Stream.of(contato.getTelefoneCelular(), contato.getTelefoneResidencial(), contato.getTelefoneComercial())
                .filter(Objects::nonNull)
                .map(telefone -> telefone.replaceAll("\\D", ""))
                .filter(telefone -> !telefone.isEmpty())
                .map(telefone -> StringUtils.right(telefone, TAMANHO_TELEFONE))
                .findFirst()
                .orElse(telefonePadrao);
    }
}
