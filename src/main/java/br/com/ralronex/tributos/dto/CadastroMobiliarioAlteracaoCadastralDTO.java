/*
 * Copies registration data from a CadastroMobiliario entity into a flat object in which the
 * responsible record appears as an id and the CNAE and fiscal-regime collections as lists of
 * nested DTOs. The static from method fills the fields from entity getters and skips null values;
 * tipoCadastro, cadastroGeral, categoriaMobiliario, classificacaoMobiliario, pessoaEmpresa and
 * pessoaMobiliario are never set there.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * Lombok generates the setters that from uses as method references; ignoreUnknown lets Jackson
 * skip JSON properties with no matching field instead of failing.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class CadastroMobiliarioAlteracaoCadastralDTO {

	private Long tipoCadastro;
	private Long cadastroGeral;
	private LocalDate dataAbertura;
	private LocalDate dataEncerramento;
	private Long cmcResponsavel;
	private LocalDate dataValidadeAlvara;
	private LocalDate dataUltimaFiscalizacao;
	private Long categoriaMobiliario;
	private Long classificacaoMobiliario;
	private BigDecimal areaUtilizada;
	private BigDecimal areaConstruida;
	private Long exercicioAlvara;
	private Long exercicioProcessoAbertura;
	private Long exercicioProcessoEncerramento;
	private Long numeroAlvara;
	private String numeroRegistro;
	private Long pessoaEmpresa;
	private Long pessoaMobiliario;
	private LocalDate dataValidadeBombeiro;
	private List<CadastroMobiliarioCnaeDTO> cnaes;
	private List<RegimeFiscalPeriodoAlteracaoDTO> regimesFiscais;
	
	/**
	 * cadastro must be non-null, since its getters are called directly.
	 */
	public static CadastroMobiliarioAlteracaoCadastralDTO from(CadastroMobiliario cadastro) {
		CadastroMobiliarioAlteracaoCadastralDTO dto = new CadastroMobiliarioAlteracaoCadastralDTO();

		Optional.ofNullable(cadastro.getDataAbertura()).ifPresent(dto::setDataAbertura);
		Optional.ofNullable(cadastro.getDataEncerramento()).ifPresent(dto::setDataEncerramento);
		// Stores only the id of the responsible record; the Optional guard keeps a missing
		// responsible from throwing on getId and leaves the field null.
		Optional.ofNullable(cadastro.getCmcResponsavel()).ifPresent(r -> dto.setCmcResponsavel(r.getId()));
		Optional.ofNullable(cadastro.getDataValidadeAlvara()).ifPresent(dto::setDataValidadeAlvara);
		Optional.ofNullable(cadastro.getDataUltimaFiscalizacao()).ifPresent(dto::setDataUltimaFiscalizacao);
		Optional.ofNullable(cadastro.getAreaUtilizada()).ifPresent(dto::setAreaUtilizada);
		Optional.ofNullable(cadastro.getAreaConstruida()).ifPresent(dto::setAreaConstruida);
		Optional.ofNullable(cadastro.getExercicioAlvara()).ifPresent(dto::setExercicioAlvara);
		Optional.ofNullable(cadastro.getExercicioProcessoAbertura()).ifPresent(dto::setExercicioProcessoAbertura);
		Optional.ofNullable(cadastro.getExercicioProcessoEncerramento()).ifPresent(dto::setExercicioProcessoEncerramento);
		Optional.ofNullable(cadastro.getNumeroAlvara()).ifPresent(dto::setNumeroAlvara);
		Optional.ofNullable(cadastro.getNumeroRegistro()).ifPresent(dto::setNumeroRegistro);
		Optional.ofNullable(cadastro.getDataValidadeBombeiro()).ifPresent(dto::setDataValidadeBombeiro);
		// A null collection leaves cnaes null, while an empty one yields an empty list; each
		// element is converted by CadastroMobiliarioCnaeDTO.from.
		Optional.ofNullable(cadastro.getCadastroMobiliarioCnaes())
				.ifPresent(lc -> dto.setCnaes(cadastro.getCadastroMobiliarioCnaes().stream()
						.map(CadastroMobiliarioCnaeDTO::from).collect(Collectors.toList())));
		// Same null-versus-empty rule, with each period converted by
		// RegimeFiscalPeriodoAlteracaoDTO.from.
		Optional.ofNullable(cadastro.getRegimeFiscalPeriodo())
				.ifPresent(lc -> dto.setRegimesFiscais(
						cadastro.getRegimeFiscalPeriodo().stream().map(RegimeFiscalPeriodoAlteracaoDTO::from)
								.collect(Collectors.toList())));

		return dto;
	}

}
