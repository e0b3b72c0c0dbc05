/*
 * Holds the data of one ITBI record for a property registration: the registration, amounts with
 * rates and calculation bases for the plain and financed parts, the parties by role, the segments
 * and any differentiated rates applied. Lombok @Data generates the accessors, equals, hashCode and
 * toString. Amounts start at zero and lists start empty.
 */
package br.com.ralronex.tributos.dto.itbi;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.Data;

@Data
public class ImobiliarioItbiDTO {
	
	public static final Long TIPO_CADASTRO_IMOBILIARIO = 1L;
	
	/**
	 * Fixed pt-BR locale, so uppercasing follows Portuguese rules rather than the JVM default.
	 */
	private static final Locale LOCALE = new Locale("pt", "BR");
	
	private Long tipoCadastro;
	private Long cadastroGeral;
	
	private Long tipoItbi;
	private String usuario;
	private Boolean transfereAutomatico;
	
	private BigDecimal valor = BigDecimal.ZERO;
	private BigDecimal valorFinanciado = BigDecimal.ZERO;
	private BigDecimal aliquota = BigDecimal.ZERO;
	private BigDecimal aliquotaFinanciado = BigDecimal.ZERO;
	private BigDecimal baseCalculo = BigDecimal.ZERO;
	private BigDecimal baseCalculoFinanciado = BigDecimal.ZERO;
	
	private List<String> observacoes = new ArrayList<>();
	private List<ProprietarioItbiDTO> compradores = new ArrayList<>();
	private List<ProprietarioItbiDTO> vendedores = new ArrayList<>();
	private List<ProprietarioItbiDTO> anuentes = new ArrayList<>();
	private List<ProprietarioItbiDTO> novosProprietarios = new ArrayList<>();
	
	private List<ImobiliarioItbiSegmentoDTO> segmentos = new ArrayList<>();
	
	private Long parametroItbi;
	private Long exercicio;
	private Long codigoItbi;
	private Long idItbi;
	private Long numero;
	private BigDecimal valorTransacao;
	private BigDecimal valorTransacaoAvaliacao;
	private LocalDate dataEnvioDeclaracao;
	private List<AliquotaDiferenciadaAplicadaDTO> aliquotasDiferenciadasAplicadas = new ArrayList<>();
	private List<ImobiliarioItbiEnglobadoDTO> englobados = new ArrayList<>();
	
	/**
	 * Uppercases each observation in place by index, keeping the same list; for example "casa
	 * térrea" becomes "CASA TÉRREA". A null element throws NullPointerException.
	 */
	public void convertToUpperCase() {
		
		if (!this.observacoes.isEmpty()) {

			for (int i = 0; i < this.observacoes.size(); i++) {

				var item = this.observacoes.get(i);
				item = item.toUpperCase(LOCALE);
				this.observacoes.set(i, item);
			}
		}
	}
}
