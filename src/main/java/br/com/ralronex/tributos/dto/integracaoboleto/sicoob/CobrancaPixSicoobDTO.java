/*
 * Turns a Bloqueto into the JSON body for a Pix charge. from() copies the due date, the payer's
 * identity and address, the amount, the barcode and the receiver key from the bill's agreement
 * into nested builder objects. Parts it cannot fill stay null, so Jackson leaves them out of the
 * JSON. Call validate() after building: it checks the calendar, debtor and value parts and the DTO
 * itself, and throws one exception holding every violation.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicoob;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.exception.EloValidationException;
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
import br.com.ralronex.tributos.util.CnpjCpfValidator;
import br.com.ralronex.tributos.util.EmailValidator;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.validation.constraints.NotEmpty;

import lombok.Builder;
import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CobrancaPixSicoobDTO {

	/**
	 * Name under which the barcode is sent as the only additional-info entry.
	 */
	private static final String NOME_INFO_COD_BARRAS = "codbarra";

	private CalendarioCobrancaPixSicoob calendario;

	private DevedorCobrancaPixSicoob devedor;

	private ValorCobrancaPixSicoob valor;

	private String solicitacaoPagador;

	private List<InfoAdicionaisCobrancaPixSicoob> infoAdicionais;

	/**
	 * Checked only when validate() runs; from() leaves it null when the bill has no model,
	 * agreement or key, and validation then fails.
	 */
	@NotEmpty(message = "A chave pix do recebedor deve ser informada")
	private String chave;

	/**
	 * Needs a non-null boleto with a non-null pessoa and valorBloqueto; any other missing data
	 * becomes a null field instead of an error.
	 */
	public static CobrancaPixSicoobDTO from(Bloqueto boleto) {
		Pessoa pessoa = boleto.getPessoa();

		ContatoPessoa contatoPrincipal = pessoa.getContatoPrincipal();

		EnderecoPessoa enderecoPrincipal = pessoa.getEnderecoPrincipal();

		// The due date goes out in LocalDate.toString's ISO year-month-day form, with zero days of
		// validity after it.
		CalendarioCobrancaPixSicoob calendario = CalendarioCobrancaPixSicoob.builder()
			.dataDeVencimento(
				Optional.ofNullable(boleto.getDataVencimento()).map(LocalDate::toString).orElse(null)
			)
			.validadeAposVencimento(0)
			.build();

		// The masked document is validated and the unmasked one is sent: CPF only for FISICA, CNPJ
		// only for JURIDICA, and the name only when the document is valid.
		DevedorCobrancaPixSicoob devedor = DevedorCobrancaPixSicoob.builder()
			.cpf(TipoPessoa.FISICA.equals(pessoa.getTipoPessoa())
				&& CnpjCpfValidator.isValidCnpjCpf(pessoa.getCnpjCpf())
				? pessoa.getCnpjCpfSemMascara() : null)
			.cnpj(TipoPessoa.JURIDICA.equals(pessoa.getTipoPessoa())
				&& CnpjCpfValidator.isValidCnpjCpf(pessoa.getCnpjCpf())
				? pessoa.getCnpjCpfSemMascara() : null)
			.nome(
				CnpjCpfValidator.isValidCnpjCpf(pessoa.getCnpjCpf())
				? pessoa.getNome() : null
			)
			.email(Optional.ofNullable(contatoPrincipal)
				.map(ContatoPessoa::getEmail)
				.filter(EmailValidator::isEmailValido)
				.orElse(null)
			)
			.cep(Optional.ofNullable(enderecoPrincipal)
				.map(EnderecoPessoa::getCep)
				.map(cep -> StringUtils.leftPad(cep.toString(), 8, "0"))
				.orElse(null)
			)
			.cidade(Optional.ofNullable(enderecoPrincipal)
				.map(EnderecoPessoa::getCidade).map(Cidade::getDescricao)
				.orElse(null)
			)
			.uf(Optional.ofNullable(enderecoPrincipal)
				.map(EnderecoPessoa::getCidade).map(Cidade::getUnidadeFederacao)
				.orElse(null)
			)
			.logradouro(Optional.ofNullable(enderecoPrincipal)
				.map(EnderecoPessoa::getLogradouro).map(Logradouro::getDescricao)
				.orElse(null)
			)
			.build();

		// The amount is the bill value's toString.
		ValorCobrancaPixSicoob valor = ValorCobrancaPixSicoob.builder()
			.abatimento(null)
			.desconto(null)
			.juros(null)
			.multa(null)
			.original(boleto.getValorBloqueto().toString())
			.build();

		// An immutable list with one entry; the barcode may be null.
		List<InfoAdicionaisCobrancaPixSicoob> infoAdicionais = List.of(
			InfoAdicionaisCobrancaPixSicoob.builder()
				.nome(NOME_INFO_COD_BARRAS)
				.valor(boleto.getCodigoBarras())
				.build()
		);

		CobrancaPixSicoobDTO dtoFinal = CobrancaPixSicoobDTO.builder()
			.calendario(calendario)
			.devedor(devedor)
			.valor(valor)
			.chave(Optional.ofNullable(boleto.getModeloBloqueto())
				.map(ModeloBoleto::getConvenio).map(Convenio::getChavePix)
				.orElse(null)
			)
			.solicitacaoPagador(null)
			.infoAdicionais(infoAdicionais)
			.build();

		return dtoFinal;
	}


	/**
	 * Collects violations from the calendar, debtor and value parts first, then from the DTO's own
	 * fields, in that order.
	 */
	public void validate(EloValidatorExecutor validator) {
		List<EloViolation> violations = new ArrayList<>();

		violations.addAll(validator.validate(this.calendario));

		violations.addAll(validator.validate(this.devedor));

		violations.addAll(validator.validate(this.valor));

		violations.addAll(validator.validate(this));

		if (!violations.isEmpty()) {
			throw new EloValidationException("Erro ao integrar com o PIX", violations);
		}
	}

}
