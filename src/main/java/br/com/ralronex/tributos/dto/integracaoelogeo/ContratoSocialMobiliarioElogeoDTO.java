/*
 * Builds a flat, Lombok-backed transfer object from a ContratoSocial domain entity for the Elogeo
 * integration. The static from method copies the scalar fields one to one and delegates the nested
 * capital type, mercantile registration type and each linked person to the from methods of their
 * own DTO classes.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.mobiliario.ContratoSocial;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for all fields, which is what
 * from relies on to fill the object.
 */
@Data
public class ContratoSocialMobiliarioElogeoDTO {
	private Long id;
	private Long sequencia;
	private TipoCapitalSocialElogeoDTO tipoCapitalSocial;
	private TipoRegistroMercantilElogeoDTO tipoRegistroMercantil;
	private String contratoCartorioAlteracao;
	private String contratoRegistroAlteracao;
	private String contratoAverbacaoAlteracao;
	private LocalDate contratoDataAlteracao;
	/**
	 * Zero is only the default for a bare instance; from replaces it with whatever the entity
	 * returns, null included, and valorCotas behaves the same way.
	 */
	private BigDecimal capitalSocial = BigDecimal.ZERO;
	private BigDecimal valorCotas = BigDecimal.ZERO;
	private String usuario;
	private Long numeroAlteracao;
	private String numeroJuntaComercial;
	private LocalDate dataRegistroJuntaComercial;
	private String observacaoDescricaoAlteracao;
	private Long cadastroMobiliario;
	/**
	 * Starts as an empty list so from can append to it through getPessoas instead of setting a new
	 * list.
	 */
	private List<ContratoSocialMobiliarioPessoaElogeoDTO> pessoas = new ArrayList<>();

	/**
	 * Needs a non-null entity whose getPessoas returns a non-null collection, since its stream is
	 * taken without a check.
	 */
	public static ContratoSocialMobiliarioElogeoDTO from(ContratoSocial contratoSocial) {
		ContratoSocialMobiliarioElogeoDTO contratoSocialMobiliarioElogeoDTO = new ContratoSocialMobiliarioElogeoDTO();
		contratoSocialMobiliarioElogeoDTO.setId(contratoSocial.getId());
		contratoSocialMobiliarioElogeoDTO.setSequencia(contratoSocial.getSequencia());
		// The nested converters run only for present values, so a missing type leaves the DTO
		// field null.
		Optional.ofNullable(contratoSocial.getTipoCapitalSocial()).ifPresent(
				capitalsocial -> contratoSocialMobiliarioElogeoDTO.setTipoCapitalSocial(TipoCapitalSocialElogeoDTO.from(capitalsocial)));
		Optional.ofNullable(contratoSocial.getTipoRegistroMercantil()).ifPresent(
				registromercantil -> contratoSocialMobiliarioElogeoDTO.setTipoRegistroMercantil(TipoRegistroMercantilElogeoDTO.from(registromercantil)));
		contratoSocialMobiliarioElogeoDTO.setContratoCartorioAlteracao(contratoSocial.getContratoCartorioAlteracao());
		contratoSocialMobiliarioElogeoDTO.setContratoRegistroAlteracao(contratoSocial.getContratoRegistroAlteracao());
		contratoSocialMobiliarioElogeoDTO.setContratoAverbacaoAlteracao(contratoSocial.getContratoAverbacaoAlteracao());
		contratoSocialMobiliarioElogeoDTO.setContratoDataAlteracao(contratoSocial.getContratoDataAlteracao());
		contratoSocialMobiliarioElogeoDTO.setCapitalSocial(contratoSocial.getCapitalSocial());
		contratoSocialMobiliarioElogeoDTO.setValorCotas(contratoSocial.getValorCotas());
		contratoSocialMobiliarioElogeoDTO.setUsuario(contratoSocial.getUsuario());
		contratoSocialMobiliarioElogeoDTO.setNumeroAlteracao(contratoSocial.getNumeroAlteracao());
		contratoSocialMobiliarioElogeoDTO.setNumeroJuntaComercial(contratoSocial.getNumeroJuntaComercial());
		contratoSocialMobiliarioElogeoDTO.setDataRegistroJuntaComercial(contratoSocial.getDataRegistroJuntaComercial());
		contratoSocialMobiliarioElogeoDTO.setObservacaoDescricaoAlteracao(contratoSocial.getObservacaoDescricaoAlteracao());
		// Keeps the source collection's iteration order, one DTO per person.
		contratoSocialMobiliarioElogeoDTO.getPessoas().addAll(
				contratoSocial.getPessoas().stream().map(ContratoSocialMobiliarioPessoaElogeoDTO::from).collect(Collectors.toList()));
		return contratoSocialMobiliarioElogeoDTO;
	}
}
