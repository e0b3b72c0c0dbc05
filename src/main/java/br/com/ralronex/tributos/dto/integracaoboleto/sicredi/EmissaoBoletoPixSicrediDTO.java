/*
 * Builds the request body for a hybrid (boleto plus Pix) charge from a Bloqueto and an optional
 * set of CNAB240 parameters. The static from method reads the beneficiary, payer, amounts and due
 * date from the boleto, and it reuses the address, CEP, phone and code constants from
 * EmissaoBoletoSicrediDTO. Custom setters turn LocalDate values into yyyy-MM-dd strings and turn
 * code objects into the labels "PERCENTUAL" or "VALOR". Lombok generates no setter of its own for
 * a field that already has a same-named setter taking one argument, so these custom setters are
 * the only way to fill those fields.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicredi;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoDesconto;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoEspecieTitulo;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoJuros;
import br.com.ralronex.tributos.domain.cnab240.ParametroCNAB240;
import br.com.ralronex.tributos.enums.cnab240.EspecieDocumento;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang.StringUtils;

@Data
@EqualsAndHashCode
@ToString
public class EmissaoBoletoPixSicrediDTO {

	/**
	 * Every DTO built by from gets this value as its tipoCobranca.
	 */
	public static final String HIBRIDO = "HIBRIDO";

	private String tipoCobranca;
	private String codigoBeneficiario;
	private Pagador pagador;
	private String especieDocumento;
	private String nossoNumero;
	private String seuNumero;
	private String dataVencimento;
	private BigDecimal valor;
	private BigDecimal valorDesconto1;
	private String dataDesconto1;
	private BigDecimal descontoAntecipado;
	private String tipoJuros;
	private String tipoDesconto;
	private BigDecimal juros;
	private BigDecimal multas;
	private List<String> informativo;
	private List<String> mensagem;

	/**
	 * The boleto must have a modelo with a convenio, and a pessoa with a non-null id. When the
	 * parameters are null, especie, tipoDesconto, tipoJuros, desconto, juros and multas all stay
	 * null.
	 */
	public static EmissaoBoletoPixSicrediDTO from(Bloqueto boleto, ParametroCNAB240 parametrosCNAB240Sicredi) {
		Convenio convenio = boleto.getModeloBloqueto().getConvenio();
		Pessoa pessoa = boleto.getPessoa();
		EnderecoPessoa endereco = pessoa.getEnderecoPrincipal();

		EmissaoBoletoPixSicrediDTO dto = new EmissaoBoletoPixSicrediDTO();
		dto.setTipoCobranca(HIBRIDO);
		dto.setCodigoBeneficiario(convenio.getNumeroConvenio());

		Pagador pagador = new Pagador();
		pagador.setTipoPessoa(getTipoPessoa(pessoa.getTipoPessoa()));
		pagador.setDocumento(pessoa.getCnpjCpf());
		// StringUtils.substring keeps at most the first 40 characters, so a 50-character name
		// loses its last 10. It returns null for a null name and does not throw when the name is
		// shorter.
		pagador.setNome(StringUtils.substring(pessoa.getNome(), 0, 40));

		// A payer with no main address is sent without endereco, cep, cidade or uf. The phone
		// below is loaded either way.
		if (Objects.nonNull(endereco)) {
			pagador.setEndereco(EmissaoBoletoSicrediDTO.loadEndereco(endereco));
			pagador.setCep(EmissaoBoletoSicrediDTO.loadCep(endereco));
			// The city's description is cut to 25 characters. The city itself must be non-null
			// here.
			pagador.setCidade(StringUtils.substring(endereco.getCidade().getDescricao(), 0, 25));
			pagador.setUf(endereco.getCidade().getUnidadeFederacao());
		}

		pagador.setTelefone(EmissaoBoletoSicrediDTO.loadTelefone(pessoa, null));
		dto.setPagador(pagador);

		// Nosso numero
		dto.setNossoNumero(boleto.getNossoNumero());
		// seuNumero carries the payer's id as text, not a boleto number.
		dto.setSeuNumero(boleto.getPessoa().getId().toString());
		// This goes through the LocalDate setter below, so a null due date throws there.
		dto.setDataVencimento(boleto.getDataVencimento());
		dto.setValor(boleto.getValorBloqueto());

		if (Objects.nonNull(parametrosCNAB240Sicredi)) {
			// The especie is set only when both the título especie and its id are present.
			Optional.ofNullable(parametrosCNAB240Sicredi.getIdEspecieTitulo())
					.map(CNAB240CodigoEspecieTitulo::getIdEspecie)
					.ifPresent(p -> dto.setEspecieDocumento(EspecieDocumento.fromValues(p).name()));
			// Tipo desconto
			dto.setTipoDesconto(parametrosCNAB240Sicredi.getCodigoDesconto());
			// The discount value and date are filled only for the percentual or fixed-value codes.
			// The discount date is the due date itself.
			if (Objects.nonNull(parametrosCNAB240Sicredi.getCodigoDesconto())
					&& (EmissaoBoletoSicrediDTO.TIPO_DESCONTO_PERCENTUAL
							.equals(parametrosCNAB240Sicredi.getCodigoDesconto().getCodigo())
							|| EmissaoBoletoSicrediDTO.TIPO_DESCONTO_VALOR_FIXO
							.equals(parametrosCNAB240Sicredi.getCodigoDesconto().getCodigo()))) {
				// Valor desconto - Valor (Se desconto) ou percentual
				dto.setValorDesconto1(parametrosCNAB240Sicredi.getValorPercentualDesconto());
				dto.setDataDesconto1(boleto.getDataVencimento());
			}

			// Tipo juros
			dto.setTipoJuros(Optional.ofNullable(parametrosCNAB240Sicredi.getCodigoJuros())
					.map(CNAB240CodigoJuros::getId).orElse(null));
			// Juros are filled only for the fixed or percentual codes; otherwise juros stays null.
			if (Objects.nonNull(parametrosCNAB240Sicredi.getCodigoJuros())
					&& (EmissaoBoletoSicrediDTO.TIPO_JUROS_VALOR_FIXO
							.equals(parametrosCNAB240Sicredi.getCodigoJuros().getId())
							|| EmissaoBoletoSicrediDTO.TIPO_JUROS_PERCENTUAL
							.equals(parametrosCNAB240Sicredi.getCodigoJuros().getId()))) {
				// Juros - percentual ou valor
				dto.setJuros(parametrosCNAB240Sicredi.getValorJurosDiaTaxa());
			}

			// Multas - percentual ou valor fixo
			if (Objects.nonNull(parametrosCNAB240Sicredi.getCodigoMulta())
					&& (EmissaoBoletoSicrediDTO.TIPO_MULTA_VALOR_FIXO
							.equals(parametrosCNAB240Sicredi.getCodigoMulta().getId())
							|| EmissaoBoletoSicrediDTO.TIPO_MULTA_PERCENTUAL
							.equals(parametrosCNAB240Sicredi.getCodigoMulta().getId()))) {
				// Unlike juros, multas falls back to zero instead of null when the code is missing
				// or not recognised.
				dto.setMultas(parametrosCNAB240Sicredi.getValorPercentualMulta());
			} else {
				dto.setMultas(BigDecimal.ZERO);
			}
		}

		// These three fields are always null in the result.
		dto.setDescontoAntecipado(null);
		dto.setInformativo(null);
		dto.setMensagem(null);

		return dto;
	}

	/**
	 * The pattern gives zero-padded year-month-day text.
	 */
	public void setDataVencimento(LocalDate dataVencimento) {
		this.dataVencimento = dataVencimento.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
	}

	public void setDataDesconto1(LocalDate dataDesconto) {
		this.dataDesconto1 = dataDesconto.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
	}

	/**
	 * Only FISICA and JURIDICA map to a label; any other constant gives null. A null tipoPessoa
	 * throws in the switch.
	 */
	private static String getTipoPessoa(TipoPessoa tipoPessoa) {
		String tipoDescricao = null;

		switch (tipoPessoa) {
			case FISICA:
				tipoDescricao = "PESSOA_FISICA";
				break;
			case JURIDICA:
				tipoDescricao = "PESSOA_JURIDICA";
				break;
			default:
				tipoDescricao = null;
				break;
		}

		return tipoDescricao;
	}

	/**
	 * A null code, or any code other than the percentual one, gives "VALOR".
	 */
	public void setTipoDesconto(CNAB240CodigoDesconto codigoDesconto) {
		if (Objects.nonNull(codigoDesconto)
				&& EmissaoBoletoSicrediDTO.TIPO_DESCONTO_PERCENTUAL.equals(codigoDesconto.getCodigo())) {
			this.tipoDesconto = "PERCENTUAL";
		} else {
			this.tipoDesconto = "VALOR";
		}
	}

	/**
	 * This matches against the percentual juros constant. Null, or any other id, gives "VALOR".
	 */
	public void setTipoJuros(Long tipo) {
		if (Objects.nonNull(tipo) && EmissaoBoletoSicrediDTO.TIPO_JUROS_PERCENTUAL.equals(tipo)) {
			this.tipoJuros = "PERCENTUAL";
		} else {
			this.tipoJuros = "VALOR";
		}
	}

	/**
	 * The payer block nested in the request. from never sets email, so it stays null.
	 */
	@Data
	public static class Pagador {

		private String tipoPessoa;
		private String cep;
		private String cidade;
		private String documento;
		private String nome;
		private String endereco;
		private String uf;
		private String telefone;
		private String email;

	}

}
