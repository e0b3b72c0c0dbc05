/*
 * Turns a Negativacao and its Pessoa into the flat request for an individual's negativation in the
 * Previnity integration. The static from method is the only entry point: it reads the person's
 * main address and contact, normalises text, digits and dates, and fills the Lombok builder.
 * Lombok also supplies getters, setters and equality. The three LocalDate fields carry a ddMMyyyy
 * JSON pattern.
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

@Builder
@Data
public class NegativacaoPFRequestPrevinityDTO {
	/**
	 * Operation code from TipoOperacaoIntegracaoPrevinity, chosen by integration type with
	 * TipoPessoa.FISICA fixed.
	 */
	private Long controle;

	@JsonFormat(pattern = "ddMMyyyy")
	@JsonSerialize(using = LocalDateSerializer.class)
	private LocalDate nascimento;

	private String nome;

	private String cpf;

	private String rg;

	private String ufrg;

	private String endereco;

	private String bairro;

	private String cidade;

	private String cep;

	private String estado;

	private String conjugue;

	private String pai;

	private String mae;

	private String contrato;

	@JsonFormat(pattern = "ddMMyyyy")
	@JsonSerialize(using = LocalDateSerializer.class)
	private LocalDate datavencimento;

	@JsonFormat(pattern = "ddMMyyyy")
	@JsonSerialize(using = LocalDateSerializer.class)
	private LocalDate dataVenda;

	/**
	 * Kept as text; from fills it through NegativacaoUtils with a length argument of 13.
	 */
	private String valor;

	private TipoRegistroPrevinity registro;

	private String email;

	private String telefone;

	private String webservice;

	/**
	 * Requires a non-null negativacao with a non-null pessoa, since both are dereferenced
	 * directly. A missing main address or contact leaves only the fields derived from it null.
	 */
	public static NegativacaoPFRequestPrevinityDTO from(TipoIntegracaoNegativacao tipoIntegracao, Negativacao negativacao) {
		// A null person makes the getters below throw NullPointerException.
		Pessoa pessoa = negativacao.getPessoa();
		// May be null; every address-derived field below is wrapped in Optional.
		EnderecoPessoa enderecoPrincipal = pessoa.getEnderecoPrincipal();
		// May be null; the email and telephone chains then yield null.
		ContatoPessoa contatoPrincipal = pessoa.getContatoPrincipal();

		// CPF and RG drop every non-digit, so "123.456.789-09" becomes "12345678909". CEP is
		// left-padded with zeros to eight characters, so 1310100 becomes "01310100". Email is kept
		// only when EmailValidator accepts it, and the mobile number only when isCelularValido
		// holds. Registro and webservice are constant for every request.
		return builder()
				.controle(TipoOperacaoIntegracaoPrevinity.from(tipoIntegracao, TipoPessoa.FISICA).getCodigo())
				.nascimento(pessoa.getDataNascimento())
				.nome(br.com.ralronex.tributos.util.StringUtils.retiraAcentos(pessoa.getNome()))
				.cpf(Optional.ofNullable(pessoa.getCnpjCpf()).map(cpfCnpj -> cpfCnpj.replaceAll("\\D", "")).orElse(null))
				.rg(Optional.ofNullable(pessoa.getRg()).map(rg -> rg.replaceAll("\\D", "")).orElse(null))
				.ufrg(pessoa.getEstadoEmissor())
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
