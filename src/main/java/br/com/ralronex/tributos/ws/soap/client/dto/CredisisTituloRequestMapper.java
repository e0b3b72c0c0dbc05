/*
 * Builds the SOAP TituloRequest that registers a boleto from a Bloqueto and an optional
 * ParametroCNAB240, and wraps one such request in a TitulosRequest. from validates the boleto, the
 * payer and the nosso número first, then fills the payer, dates, value, especie, protest, fine and
 * interest. Every CNAB-dependent helper reads the parameter through Optional, so a null parameter
 * gives the default especie, tipoEnvio NENHUM, a zero-day protest carencia and no multa or juros
 * element. Text fields lose their accents and are trimmed and cut to fixed sizes before they are
 * set. The class keeps no state; its helpers share only static constants.
 */
package br.com.ralronex.tributos.ws.soap.client.dto;

import br.com.ralronex.soap.webservice.credisis.Carencia;
import br.com.ralronex.soap.webservice.credisis.Contato;
import br.com.ralronex.soap.webservice.credisis.Contatos;
import br.com.ralronex.soap.webservice.credisis.Endereco;
import br.com.ralronex.soap.webservice.credisis.Juros;
import br.com.ralronex.soap.webservice.credisis.Multa;
import br.com.ralronex.soap.webservice.credisis.Pessoa;
import br.com.ralronex.soap.webservice.credisis.TituloRequest;
import br.com.ralronex.soap.webservice.credisis.TitulosRequest;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.ContatoPessoa;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.UnidadeFederacao;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoEspecieTitulo;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoJuros;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoMulta;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoProtesto;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.exception.integracao.boleto.credisis.CredisisValidationException;
import br.com.ralronex.tributos.util.EnderecoUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.Optional;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang3.StringUtils;

/**
 * Mapeia entidades do domínio do sistema para o contrato SOAP Credisis.
 * Quando informado {@link ParametroCNAB240} na integração (CNAB 240), multa/juros e protesto seguem configuração da conta.
 * Sem parâmetro CNAB, aplica-se padrão conservador (sem multa/juros, protesto inativo).
 */
public final class CredisisTituloRequestMapper {

	/**
	 * Tipo codes written into both the Multa and the Juros elements, so fine code 1 and interest
	 * code 1 both become 1, and code 2 of either becomes 2.
	 */
	private static final Long TIPO_VALOR_FIXO = 1L;
	private static final Long TIPO_PERCENTUAL = 2L;

	/**
	 * CNAB 240 multa codes as read through getId; 0 means no multa element is sent.
	 */
	private static final Long CNAB_MULTA_SEM_COBRANCA = 0L;
	/**
	 * Only these two fine codes produce a Multa; any other non-zero code, for example 5, makes
	 * definirTipoMulta return null, and no fine is sent.
	 */
	private static final Long CNAB_MULTA_VALOR_FIXO = 1L;
	private static final Long CNAB_MULTA_PERCENTUAL = 2L;

	/**
	 * For interest, codes 1 and 2 produce a Juros; code 3 or an absent code suppresses it, and any
	 * other value also yields no element.
	 */
	private static final Long CNAB_JUROS_VALOR_POR_DIA = 1L;
	private static final Long CNAB_JUROS_TAXA_MENSAL = 2L;
	private static final Long CNAB_JUROS_ISENTO = 3L;

	/**
	 * Values written to Contato.tipoContato; builderContato sends at most one contact, so at most
	 * one of these codes is used per payer.
	 */
	private static final int TIPO_CONTATO_TELEFONE_RESIDENCIAL = 1;
	private static final int TIPO_CONTATO_TELEFONE_COMERCIAL = 2;
	private static final int TIPO_CONTATO_TELEFONE_CELULAR = 3;
	private static final int TIPO_CONTATO_EMAIL = 4;

	/**
	 * Every Carencia built here, for protest, fine and interest alike, carries this tipo.
	 */
	private static final int CARENCIA_DIAS_CORRIDOS = 2;

	/**
	 * Sent when there is no CNAB parameter, no especie entity or a blank especie id.
	 */
	private static final String ESPECIE_PADRAO = "17";
	private static final String TIPO_ENVIO_NENHUM = "NENHUM";
	private static final String TIPO_ENVIO_CARTORIO = "CARTORIO";
	public static final String LAYOUT_IMPRESSAO_PADRAO = "default";

	/**
	 * newXMLGregorianCalendar parses the formatted text as a date-only lexical value, so no time
	 * or zone is sent.
	 */
	private static final DateTimeFormatter FORMATO_DATA = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	private CredisisTituloRequestMapper() {}

	/**
	 * All validation runs before any request object is built, so a missing boleto, payer or nosso
	 * número throws CredisisValidationException and nothing is returned. The same nosso número
	 * fills both documento and nossonumero. Building the payer also throws when the person has no
	 * main address.
	 */
	public static TituloRequest from(Bloqueto boleto, ParametroCNAB240 parametroCNAB240) {
		if (Objects.isNull(boleto)) {
			throw CredisisValidationException.boletoNaoInformado();
		}
		if (Objects.isNull(boleto.getPessoa())) {
			throw CredisisValidationException.pagadorNaoInformado();
		}

		final String nossoNumero = definirNossoNumero(boleto);

		final TituloRequest titulo = new TituloRequest();
		titulo.setPagador(builderPagadorCredisis(boleto.getPessoa()));
		titulo.setDocumento(nossoNumero);
		// A null emission date falls back to today's date at the moment of the call.
		titulo.setDataEmissao(toXmlDate(definirDataEmissao(boleto)));
		titulo.setDataVencimento(toXmlDate(boleto.getDataVencimento()));
		titulo.setDataLimitePagamento(toXmlDate(definirDataLimitePagamento(boleto, parametroCNAB240)));
		titulo.setValor(toFloat(boleto.getValorBloqueto()));
		titulo.setNossonumero(nossoNumero);
		titulo.setCodigoEspecie(definirCodigoEspecie(parametroCNAB240));
		// The protest carencia is always present, with zero days when there is no parameter;
		// tipoEnvio alone records whether protest is active.
		titulo.setProtesto(builderProtesto(parametroCNAB240));
		titulo.setTipoEnvio(definirTipoEnvio(parametroCNAB240));
		titulo.setMulta(builderMulta(parametroCNAB240));
		titulo.setJuros(builderJuros(parametroCNAB240));
		return titulo;
	}

	/**
	 * Wraps a single title in the batch request by adding it to the list that getBoleto returns.
	 */
	public static TitulosRequest toTitulosRequest(final TituloRequest tituloRequest) {
		final TitulosRequest titulosRequest = new TitulosRequest();
		titulosRequest.getBoleto().add(tituloRequest);
		return titulosRequest;
	}

	/**
	 * Blank covers null, empty and whitespace-only; a value that passes is returned untrimmed.
	 */
	private static String definirNossoNumero(final Bloqueto boleto) {
		if (StringUtils.isBlank(boleto.getNossoNumero())) {
			throw CredisisValidationException.nossoNumeroNaoInformado();
		}
		return boleto.getNossoNumero();
	}

	private static LocalDate definirDataEmissao(final Bloqueto boleto) {
		return Optional.ofNullable(boleto.getDataEmissao()).orElse(LocalDate.now());
	}

	/**
	 * The limit is the due date moved forward by diasBaixaDevolucao: with 10 it is ten days after
	 * the due date; with 0, a negative value, a null value or no parameter it equals the due date.
	 */
	private static LocalDate definirDataLimitePagamento(
			final Bloqueto boleto, final ParametroCNAB240 parametroCNAB240) {
		final LocalDate vencimento = boleto.getDataVencimento();
		final long diasBaixa = Optional.ofNullable(parametroCNAB240)
				.map(ParametroCNAB240::getDiasBaixaDevolucao)
				.orElse(0L);
		if (diasBaixa > 0) {
			return vencimento.plusDays(diasBaixa);
		}
		return vencimento;
	}

	/**
	 * The chain stops at the first null, so a missing parameter, a missing especie entity or a
	 * blank id all lead to ESPECIE_PADRAO.
	 */
	private static String definirCodigoEspecie(final ParametroCNAB240 parametroCNAB240) {
		return Optional.ofNullable(parametroCNAB240)
				.map(ParametroCNAB240::getIdEspecieTitulo)
				.map(CNAB240CodigoEspecieTitulo::getIdEspecie)
				.filter(StringUtils::isNotBlank)
				.orElse(ESPECIE_PADRAO);
	}

	private static String definirTipoEnvio(final ParametroCNAB240 parametroCNAB240) {
		return isProtesto(parametroCNAB240) ? TIPO_ENVIO_CARTORIO : TIPO_ENVIO_NENHUM;
	}

	private static Carencia builderProtesto(final ParametroCNAB240 parametroCNAB240) {
		final Carencia carencia = new Carencia();
		carencia.setTipo(BigInteger.valueOf(CARENCIA_DIAS_CORRIDOS));
		// A missing parameter or a null diasProtesto gives a carencia of 0 days.
		final long dias = Optional.ofNullable(parametroCNAB240)
				.map(ParametroCNAB240::getDiasProtesto)
				.orElse(0L);
		carencia.setDias(BigInteger.valueOf(dias));
		return carencia;
	}

	/**
	 * Returns null, leaving multa unset, when the CNAB code is absent, is 0 or is anything other
	 * than 1 or 2. Otherwise tipo follows the code, valor is getValorPercentualMulta as a float
	 * (null becomes 0), and the grace period comes from getDiasCobrancaMulta.
	 */
	private static Multa builderMulta(final ParametroCNAB240 parametroCNAB240) {
		final Long codigoCnabMulta = obterCodigoMultaCnab(parametroCNAB240);
		if (isMultaCnabIsenta(codigoCnabMulta)) {
			return null;
		}

		final Long tipo = definirTipoMulta(codigoCnabMulta);
		if (Objects.isNull(tipo)) {
			return null;
		}

		final Multa multa = new Multa();
		multa.setTipo(BigInteger.valueOf(tipo));
		multa.setValor(toFloat(Optional.ofNullable(parametroCNAB240)
				.map(ParametroCNAB240::getValorPercentualMulta)
				.orElse(BigDecimal.ZERO)));
		multa.setCarencia(builderCarenciaCobranca(parametroCNAB240 != null
				? parametroCNAB240.getDiasCobrancaMulta().longValue() : 0L));
		return multa;
	}

	/**
	 * Code 3 or an absent code means no interest. Code 1 becomes tipo 1 and code 2 becomes tipo 2,
	 * both using getValorJurosDiaTaxa as the value and getDiasCobrancaJuros as the grace period.
	 * Any other code also returns null.
	 */
	private static Juros builderJuros(final ParametroCNAB240 parametroCNAB240) {
		final Long codigoCnabJuros = obterCodigoJurosCnab(parametroCNAB240);
		if (isJurosCnabIsento(codigoCnabJuros)) {
			return null;
		}

		final Long tipo = definirTipoJuros(codigoCnabJuros);
		if (Objects.isNull(tipo)) {
			return null;
		}

		final Juros juros = new Juros();
		juros.setTipo(BigInteger.valueOf(tipo));
		juros.setValor(toFloat(Optional.ofNullable(parametroCNAB240)
				.map(ParametroCNAB240::getValorJurosDiaTaxa)
				.orElse(BigDecimal.ZERO)));
		juros.setCarencia(builderCarenciaCobranca(parametroCNAB240 != null
				? parametroCNAB240.getDiasCobrancaJuros().longValue() : 0L));
		return juros;
	}

	/**
	 * Shared by fine and interest; for example, 5 gives a carencia with tipo
	 * CARENCIA_DIAS_CORRIDOS and 5 days.
	 */
	private static Carencia builderCarenciaCobranca(final long dias) {
		final Carencia carencia = new Carencia();
		carencia.setTipo(BigInteger.valueOf(CARENCIA_DIAS_CORRIDOS));
		carencia.setDias(BigInteger.valueOf(dias));
		return carencia;
	}

	/**
	 * Returns null rather than an empty Optional so that isMultaCnabIsenta can treat a missing
	 * parameter or code like code 0; obterCodigoJurosCnab below does the same for interest.
	 */
	private static Long obterCodigoMultaCnab(final ParametroCNAB240 parametroCNAB240) {
		return Optional.ofNullable(parametroCNAB240)
				.map(ParametroCNAB240::getCodigoMulta)
				.map(CNAB240CodigoMulta::getId)
				.orElse(null);
	}

	private static Long obterCodigoJurosCnab(final ParametroCNAB240 parametroCNAB240) {
		return Optional.ofNullable(parametroCNAB240)
				.map(ParametroCNAB240::getCodigoJuros)
				.map(CNAB240CodigoJuros::getId)
				.orElse(null);
	}

	private static boolean isMultaCnabIsenta(final Long codigoCnabMulta) {
		return Objects.isNull(codigoCnabMulta) || Objects.equals(codigoCnabMulta, CNAB_MULTA_SEM_COBRANCA);
	}

	private static boolean isJurosCnabIsento(final Long codigoCnabJuros) {
		return Objects.isNull(codigoCnabJuros) || Objects.equals(codigoCnabJuros, CNAB_JUROS_ISENTO);
	}

	private static Long definirTipoMulta(final Long codigoCnabMulta) {
		if (Objects.equals(codigoCnabMulta, CNAB_MULTA_VALOR_FIXO)) {
			return TIPO_VALOR_FIXO;
		}
		if (Objects.equals(codigoCnabMulta, CNAB_MULTA_PERCENTUAL)) {
			return TIPO_PERCENTUAL;
		}
		return null;
	}

	private static Long definirTipoJuros(final Long codigoCnabJuros) {
		if (Objects.equals(codigoCnabJuros, CNAB_JUROS_VALOR_POR_DIA)) {
			return TIPO_VALOR_FIXO;
		}
		if (Objects.equals(codigoCnabJuros, CNAB_JUROS_TAXA_MENSAL)) {
			return TIPO_PERCENTUAL;
		}
		return null;
	}

	/**
	 * Protest is active only when getCodigo is greater than 0; a missing parameter, a missing
	 * protest entity or code 0 gives NENHUM.
	 */
	private static boolean isProtesto(final ParametroCNAB240 parametroCNAB240) {
		return Optional.ofNullable(parametroCNAB240)
				.map(ParametroCNAB240::getCodigoProtesto)
				.map(CNAB240CodigoProtesto::getCodigo)
				.filter(codigo -> codigo > 0L)
				.isPresent();
	}

	/**
	 * The main address is required, but name, document and contacts are not checked here; the name
	 * loses its accents and is trimmed and cut to 100 characters.
	 */
	private static Pessoa builderPagadorCredisis(final br.com.ralronex.tributos.domain.Pessoa pessoa) {
		final EnderecoPessoa enderecoPessoa = pessoa.getEnderecoPrincipal();
		if (Objects.isNull(enderecoPessoa)) {
			throw CredisisValidationException.enderecoPagadorObrigatorio();
		}

		final Pessoa pagador = new Pessoa();
		pagador.setNome(truncate(retirarAcentos(pessoa.getNome()), 100));
		pagador.setCpfCnpj(pessoa.getCnpjCpfSemMascara());
		pagador.setEndereco(builderEndereco(enderecoPessoa));
		pagador.setContatos(builderContatos(pessoa));
		return pagador;
	}

	/**
	 * No field is left null: street, district, city and UF fall back to "-", a blank CEP becomes
	 * "00000000", a blank number becomes "S/N" and a missing complemento becomes empty. The limits
	 * are 60 characters for descriptions, 10 for the number and 50 for the complemento.
	 */
	private static Endereco builderEndereco(final EnderecoPessoa enderecoPessoa) {
		final Endereco endereco = new Endereco();
		endereco.setEndereco(descricaoLogradouro(enderecoPessoa.getLogradouro(), "-"));
		endereco.setBairro(descricaoBairro(enderecoPessoa.getBairro(), "-"));
		final String cep = EnderecoUtils.cepSomenteDigitos(Objects.toString(enderecoPessoa.getCep(), null));
		endereco.setCep(StringUtils.isBlank(cep) ? "00000000" : cep);
		endereco.setCidade(descricaoCidade(enderecoPessoa.getCidade(), "-"));
		// Keeps the first two characters upper-cased, so "sp" becomes "SP" and a longer text is
		// cut to its first two letters.
		endereco.setUf(Optional.ofNullable(enderecoPessoa.getUnidadeFederacao())
				.map(UnidadeFederacao::getUnidadeFederacao)
				.map(uf -> StringUtils.upperCase(StringUtils.left(uf, 2)))
				.orElse("-"));
		endereco.setNumero(truncate(StringUtils.isBlank(enderecoPessoa.getNumero()) ? "S/N" : enderecoPessoa.getNumero(), 10));
		endereco.setComplemento(truncate(retirarAcentos(StringUtils.defaultString(enderecoPessoa.getComplemento())), 50));
		return endereco;
	}

	/**
	 * The three descricao helpers follow one pattern: a null entity or null description gives the
	 * default, then accents are removed and the text is trimmed and cut to 60 characters.
	 */
	private static String descricaoLogradouro(final Logradouro entity, final String valorDefault) {
		final String descricao = Optional.ofNullable(entity)
				.map(Logradouro::getDescricao)
				.orElse(valorDefault);
		final String descricaoSemAcentos = retirarAcentos(descricao);
		return truncate(descricaoSemAcentos, 60);
	}

	private static String descricaoBairro(final Bairro entity, final String valorDefault) {
		final String descricao = Optional.ofNullable(entity)
				.map(Bairro::getDescricao)
				.orElse(valorDefault);
		final String descricaoSemAcentos = retirarAcentos(descricao);
		return truncate(descricaoSemAcentos, 60);
	}

	private static String descricaoCidade(final Cidade entity, final String valorDefault) {
		final String descricao = Optional.ofNullable(entity)
				.map(Cidade::getDescricao)
				.orElse(valorDefault);
		final String descricaoSemAcentos = retirarAcentos(descricao);
		return truncate(descricaoSemAcentos, 60);
	}

	/**
	 * Returns an empty Contatos, never null, when there is no main contact or when all of its
	 * fields are blank.
	 */
	private static Contatos builderContatos(final br.com.ralronex.tributos.domain.Pessoa pessoa) {
		final Contatos contatos = new Contatos();
		final ContatoPessoa contatoPrincipal = pessoa.getContatoPrincipal();
		if (contatoPrincipal == null) {
			return contatos;
		}
		builderContato(contatoPrincipal).ifPresent(contato -> contatos.getItem().add(contato));
		return contatos;
	}

	/**
	 * Only the first non-blank field is sent, in the order email, mobile, home, work. Phones keep
	 * only their digits, so "(12) 3456-7890" becomes "1234567890", while the email is sent as it
	 * is.
	 */
	private static Optional<Contato> builderContato(final ContatoPessoa contatoPrincipal) {
		if (StringUtils.isNotBlank(contatoPrincipal.getEmail())) {
			return Optional.of(criarContato(contatoPrincipal.getEmail(), TIPO_CONTATO_EMAIL));
		}
		if (StringUtils.isNotBlank(contatoPrincipal.getTelefoneCelular())) {
			return Optional.of(criarContato(somenteDigitos(contatoPrincipal.getTelefoneCelular()), TIPO_CONTATO_TELEFONE_CELULAR));
		}
		if (StringUtils.isNotBlank(contatoPrincipal.getTelefoneResidencial())) {
			return Optional.of(criarContato(somenteDigitos(contatoPrincipal.getTelefoneResidencial()), TIPO_CONTATO_TELEFONE_RESIDENCIAL));
		}
		if (StringUtils.isNotBlank(contatoPrincipal.getTelefoneComercial())) {
			return Optional.of(criarContato(somenteDigitos(contatoPrincipal.getTelefoneComercial()), TIPO_CONTATO_TELEFONE_COMERCIAL));
		}
		return Optional.empty();
	}

	private static Contato criarContato(final String valor, final int tipoContato) {
		final Contato contato = new Contato();
		contato.setContato(valor);
		contato.setTipoContato(BigInteger.valueOf(tipoContato));
		return contato;
	}

	/**
	 * The date must not be null; a DatatypeConfigurationException from the factory is rethrown as
	 * a validation error carrying its message.
	 */
	private static XMLGregorianCalendar toXmlDate(final LocalDate date) {
		try {
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(date.format(FORMATO_DATA));
		} catch (final DatatypeConfigurationException e) {
			throw CredisisValidationException.erroConverterData(e.getMessage());
		}
	}

	/**
	 * Package-private so that CredisisBaixarBoletoMapper reuses it for the cancellation value;
	 * null becomes 0, and any other value goes through BigDecimal.floatValue.
	 */
	static float toFloat(final BigDecimal valor) {
		return Optional.ofNullable(valor).map(BigDecimal::floatValue).orElse(0F);
	}

	/**
	 * Removes every non-digit; null becomes an empty string.
	 */
	private static String somenteDigitos(final String valor) {
		return StringUtils.defaultString(valor).replaceAll("\\D", "");
	}

	private static String retirarAcentos(final String valor) {
		return StringUtils.stripAccents(StringUtils.defaultString(valor));
	}

	/**
	 * Trims first and then keeps at most max characters, so null gives "" and "  abc  " with max 2
	 * gives "ab".
	 */
	private static String truncate(final String valor, final int max) {
		return StringUtils.left(StringUtils.trimToEmpty(valor), max);
	}
}
