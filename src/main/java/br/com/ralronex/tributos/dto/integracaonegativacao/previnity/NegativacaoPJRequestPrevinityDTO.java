/*
 * Turns a Negativacao whose debtor is a legal person into the Previnity request body, field by
 * field, in one static factory. The person's main address and main contact feed most fields, and
 * each one that is missing falls back to null. Text fields lose their accents, and the document
 * and CEP are normalised to digits. The two dates are written as ddMMyyyy when the object is
 * serialised to JSON.
 */
package br.com.ralronex.tributos.dto.integracaonegativacao.previnity;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.ContatoPessoa;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.UnidadeFederacao;
import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.enums.integracaonegativacao.Previnity.TipoOperacaoIntegracaoPrevinity;
import br.com.ralronex.tributos.enums.integracaonegativacao.Previnity.TipoRegistroPrevinity;
import br.com.ralronex.tributos.enums.integracaonegativacao.TipoIntegracaoNegativacao;
import br.com.ralronex.tributos.util.EmailValidator;
import br.com.ralronex.tributos.util.negativacao.NegativacaoUtils;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;
import java.time.LocalDate;
import java.util.Optional;
import lombok.Builder;
import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * Previnity negativação request for a legal person (CNPJ): the PF request without the personal
 * fields (birth date, RG, parents, spouse).
 */
@Builder
@Data
public class NegativacaoPJRequestPrevinityDTO {
	/**
	 * The operation code that TipoOperacaoIntegracaoPrevinity picks for the integration type
	 * combined with JURIDICA.
	 */
	private Long controle;

	private String nome;

	/**
	 * Only the digits of the CNPJ; null when the person has none.
	 */
	private String cnpj;

	private String endereco;

	private String bairro;

	private String cidade;

	private String cep;

	private String estado;

	private String contrato;

	/**
	 * The pattern ddMMyyyy makes the earliest due date serialise as eight digits with no
	 * separators.
	 */
	@JsonFormat(pattern = "ddMMyyyy")
	@JsonSerialize(using = LocalDateSerializer.class)
	private LocalDate datavencimento;

	@JsonFormat(pattern = "ddMMyyyy")
	@JsonSerialize(using = LocalDateSerializer.class)
	private LocalDate dataVenda;

	/**
	 * Held as preformatted text rather than a number, built by NegativacaoUtils with a width of
	 * 13.
	 */
	private String valor;

	private TipoRegistroPrevinity registro;

	private String email;

	private String telefone;

	/**
	 * Always set to "S" by from.
	 */
	private String webservice;

	/**
	 * Builds the request for a legal person, filled as NegativacaoPFRequestPrevinityDTO.from does,
	 * with the operation code for JURIDICA.
	 */
	public static NegativacaoPJRequestPrevinityDTO from(TipoIntegracaoNegativacao tipoIntegracao, Negativacao negativacao) {
		// The Negativacao must have a Pessoa, or the next line throws NullPointerException. The
		// main address and the main contact may be null, and every field that depends on them then
		// becomes null.
		Pessoa pessoa = negativacao.getPessoa();
		EnderecoPessoa enderecoPrincipal = pessoa.getEnderecoPrincipal();
		ContatoPessoa contatoPrincipal = pessoa.getContatoPrincipal();

		// For example, the CNPJ "12.345.678/0001-90" keeps only its digits and becomes
		// "12345678000190". A numeric CEP of 1310100 is left-padded to "01310100". The e-mail is
		// dropped unless EmailValidator accepts it, and the phone is dropped unless the contact
		// reports a valid mobile number.
		return builder()
				.controle(TipoOperacaoIntegracaoPrevinity.from(tipoIntegracao, TipoPessoa.JURIDICA).getCodigo())
				.nome(br.com.ralronex.tributos.util.StringUtils.retiraAcentos(pessoa.getNome()))
				.cnpj(Optional.ofNullable(pessoa.getCnpjCpf()).map(cpfCnpj -> cpfCnpj.replaceAll("\\D", "")).orElse(null))
				.endereco(NegativacaoUtils.getEnderecoComNumero(enderecoPrincipal))
				.bairro(br.com.ralronex.tributos.util.StringUtils.retiraAcentos(Optional.ofNullable(enderecoPrincipal).map(EnderecoPessoa::getBairro).map(Bairro::getDescricao).orElse(null)))
				.cidade(br.com.ralronex.tributos.util.StringUtils.retiraAcentos(Optional.ofNullable(enderecoPrincipal).map(EnderecoPessoa::getCidade).map(Cidade::getDescricao).orElse(null)))
				.estado(Optional.ofNullable(enderecoPrincipal).map(EnderecoPessoa::getUnidadeFederacao).map(UnidadeFederacao::getUnidadeFederacao).orElse(null))
				.cep(Optional.ofNullable(enderecoPrincipal).map(EnderecoPessoa::getCep).map(cep -> StringUtils.leftPad(cep.toString(), 8, "0")).orElse(null))
				.contrato(negativacao.getNumeroControle())
				.valor(NegativacaoUtils.formatarValorComTamanhoSemSeparadorDecimal(negativacao.getValorTotal(), 13))
				.registro(TipoRegistroPrevinity.REGISTRO)
				.email(Optional.ofNullable(contatoPrincipal).map(ContatoPessoa::getEmail).filter(EmailValidator::isEmailValido).orElse(null))
				.telefone(Optional.ofNullable(contatoPrincipal).filter(ContatoPessoa::isCelularValido).map(ContatoPessoa::getTelefoneCelular).orElse(null))
				.dataVenda(negativacao.getMenorDataLancamento())
				.datavencimento(negativacao.getMenorDataVencimento())
				.webservice("S")
				.build();
	}
}
