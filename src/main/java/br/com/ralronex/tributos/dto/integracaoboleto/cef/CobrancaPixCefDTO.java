/*
 * Turns a Bloqueto into the request body for a CEF Pix charge. from calls one static helper per
 * section (debtor, calendar, amount, key, additional info) and assembles the result. Missing or
 * invalid required data stops the build at once with a CefValidationException, while optional
 * debtor data that is absent or invalid is left null. After building, validate runs bean
 * validation over the nested parts and the whole object and hands all violations over in a single
 * call.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.cef;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.validation.EloValidatorExecutor;
import br.com.ralronex.core.validation.EloViolation;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.ContatoPessoa;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.exception.integracao.boleto.cef.CefValidationException;
import br.com.ralronex.tributos.util.CnpjCpfValidator;
import br.com.ralronex.tributos.util.EmailValidator;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * Null fields are left out of the JSON, so optional debtor data that is dropped is simply absent
 * from the payload.
 */
@Getter
@Setter
@Builder
@ToString
@EqualsAndHashCode
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CobrancaPixCefDTO {

    @NotNull(message = "Calendário deve ser informado")
    private CalendarioCobrancaPixCefDTO calendario;

    @NotNull(message = "Devedor deve ser informado")
    private DevedorCobrancaPixCefDTO devedor;

    @NotNull(message = "Valor deve ser informado")
    private ValorCobrancaPixCefDTO valor;

    @NotEmpty(message = "A chave pix do recebedor deve ser informada")
    private String chave;

    /**
     * from never sets this field, so it stays null and is omitted from the serialized body.
     */
    private String solicitacaoPagador;

    @NotNull(message = "Informações adicionais devem ser informadas")
    private List<InfoAdicionaisCobrancaPixCefDTO> infoAdicionais;

    private static final String TAG_CODBARRA = "codbarra";
    /**
     * It is a Long, so the comparison with String.length() unboxes it and compares numbers, not
     * references.
     */
    private static final Long TAMANHO_CODIGO_BARRAS = 44L;

    private static final String TAG_TXID = "txid";
    private static final String TAG_RESULTADO = "resultado";

    /**
     * Each helper throws on its own missing data, so the first failing check, starting with the
     * person, decides which exception the caller sees.
     */
    public static CobrancaPixCefDTO from(Bloqueto boleto) {
        DevedorCobrancaPixCefDTO devedor = builderDevedor(boleto);
        CalendarioCobrancaPixCefDTO calendario = builderCalendario(boleto);
        ValorCobrancaPixCefDTO valorCobranca = builderValorCobranca(boleto);
        String chavePix = getChavePix(boleto);
        List<InfoAdicionaisCobrancaPixCefDTO> listInfoAdicionais = builderInfoAdicionais(boleto);

        return CobrancaPixCefDTO.builder()
                .calendario(calendario)
                .devedor(devedor)
                .valor(valorCobranca)
                .chave(chavePix)
                .infoAdicionais(listInfoAdicionais)
                .build();
    }

    /**
     * A missing person is an error, but a missing main contact or address only nulls the matching
     * fields.
     */
    public static DevedorCobrancaPixCefDTO builderDevedor(Bloqueto boleto) {
        Pessoa pessoa = Optional.ofNullable(boleto.getPessoa())
                .orElseThrow(CefValidationException::pessoaObrigatoria);
        ContatoPessoa contatoPrincipal = pessoa.getContatoPrincipal();
        EnderecoPessoa enderecoPrincipal = pessoa.getEnderecoPrincipal();

        // cpf and cnpj are exclusive by person type, and both need a valid document. The name is
        // also sent only when the document is valid, so an invalid document leaves the debtor with
        // no identification.
        return DevedorCobrancaPixCefDTO.builder()
                .cpf(TipoPessoa.FISICA.equals(pessoa.getTipoPessoa())
                        && CnpjCpfValidator.isValidCnpjCpf(pessoa.getCnpjCpf())
                        ? pessoa.getCnpjCpfSemMascara()
                        : null)
                .cnpj(TipoPessoa.JURIDICA.equals(pessoa.getTipoPessoa())
                        && CnpjCpfValidator.isValidCnpjCpf(pessoa.getCnpjCpf())
                        ? pessoa.getCnpjCpfSemMascara()
                        : null)
                .nome(CnpjCpfValidator.isValidCnpjCpf(pessoa.getCnpjCpf())
                        ? pessoa.getNome()
                        : null)
                .email(Optional.ofNullable(contatoPrincipal)
                          .map(ContatoPessoa::getEmail)
                          .filter(EmailValidator::isEmailValido)
                          .orElse(null))
                .cep(Optional.ofNullable(enderecoPrincipal)
                        .map(EnderecoPessoa::getCep)
                        .map(CobrancaPixCefDTO::cepSomenteDigitos)
                        .orElse(null))
                .cidade(Optional.ofNullable(enderecoPrincipal)
                             .map(EnderecoPessoa::getCidade)
                             .map(Cidade::getDescricao)
                             .orElse(null))
                .uf(Optional.ofNullable(enderecoPrincipal)
                             .map(EnderecoPessoa::getCidade)
                             .map(Cidade::getUnidadeFederacao)
                             .orElse(null))
                .logradouro(Optional.ofNullable(enderecoPrincipal)
                         .map(EnderecoPessoa::getLogradouro)
                         .map(Logradouro::getDescricao)
                         .orElse(null))
                .build();
    }

    /**
     * Zero, negative and null amounts all throw. A positive value is sent as BigDecimal's
     * toString, so 150.50 goes out as "150.50" with its scale kept.
     */
    public static ValorCobrancaPixCefDTO builderValorCobranca(Bloqueto boleto) {
        String valorOriginal = Optional.ofNullable(boleto.getValorBloqueto())
                .filter(v -> v.compareTo(BigDecimal.ZERO) > 0)
                .map(Object::toString)
                .orElseThrow(CefValidationException::valorBloquetoInvalido);

        return ValorCobrancaPixCefDTO.builder()
                .original(valorOriginal)
                .build();
    }

    /**
     * The due date is sent as its toString text. The validity after the due date is fixed at zero
     * days.
     */
    public static CalendarioCobrancaPixCefDTO builderCalendario(Bloqueto boleto) {
        String dataVencimento = Optional.ofNullable(boleto.getDataVencimento())
                .map(Object::toString)
                .orElseThrow(CefValidationException::dataVencimentoObrigatoria);

        return CalendarioCobrancaPixCefDTO.builder()
                .dataDeVencimento(dataVencimento)
                .validadeAposVencimento(0)
                .build();
    }

    /**
     * A missing model, a missing agreement and a blank key all lead to the same exception. The
     * agreement passed to it may be null.
     */
    public static String getChavePix(Bloqueto boleto) {
        Convenio convenio = Optional.ofNullable(boleto.getModeloBloqueto())
                .map(ModeloBoleto::getConvenio)
                .orElse(null);

        // The key is trimmed before the blank check, and the trimmed value is the one returned.
        return Optional.ofNullable(convenio)
                .map(Convenio::getChavePix)
                .map(String::trim)
                .filter(StringUtils::isNotBlank)
                .orElseThrow(() -> CefValidationException.chavePixObrigatoria(convenio));
    }

    /**
     * Every non-digit character is stripped first. A 47-character line holding 44 digits and three
     * dots therefore passes.
     */
    public static List<InfoAdicionaisCobrancaPixCefDTO> builderInfoAdicionais(Bloqueto boleto) {
        String codigoBarras = Optional.ofNullable(boleto.getCodigoBarras())
                .map(cb -> cb.replaceAll("\\D", ""))
                .filter(StringUtils::isNotBlank)
                .orElseThrow(CefValidationException::codigoBarrasObrigatorio);

        // Exactly 44 digits are required. The exception reports the length that was found.
        if (codigoBarras.length() != TAMANHO_CODIGO_BARRAS) {
            throw CefValidationException.codigoBarrasTamanhoInvalido(codigoBarras.length());
        }

        // The list always holds a single entry, named "codbarra", that carries the barcode digits.
        List<InfoAdicionaisCobrancaPixCefDTO> infoAdicionais = new ArrayList<>();

        infoAdicionais.add(
                InfoAdicionaisCobrancaPixCefDTO.builder()
                        .nome(TAG_CODBARRA)
                        .valor(codigoBarras)
                        .build()
        );

        return infoAdicionais;
    }

    /**
     * Null input returns null. Removing non-digits also drops the minus sign of a negative value.
     * leftPad only pads, so numbers longer than eight digits pass through unchanged.
     */
    public static String cepSomenteDigitos(Long cep) {
        if (Objects.isNull(cep)) {
            return null;
        }

        final String digitos = cep.toString().replaceAll("\\D", "");

        if (digitos.isEmpty()) {
            return null;
        }

        return StringUtils.leftPad(digitos, 8, '0');
    }

    /**
     * Violations from every part are collected before anything is reported, so one call lists all
     * problems at once.
     */
    public void validate(EloValidatorExecutor validator) {
        List<EloViolation> violations = new ArrayList<>();

        violations.addAll(validator.validate(calendario));
        violations.addAll(validator.validate(devedor));
        violations.addAll(validator.validate(valor));

        // A null list is skipped here and still caught by the @NotNull check when this object
        // itself is validated below.
        if (infoAdicionais != null) {
            for (InfoAdicionaisCobrancaPixCefDTO item : infoAdicionais) {
                violations.addAll(validator.validate(item));
            }
        }
        violations.addAll(validator.validate(this));

        // The combined list, which may be empty, is handed over in one call.
        CefValidationException.existemViolations(violations);
    }

}
