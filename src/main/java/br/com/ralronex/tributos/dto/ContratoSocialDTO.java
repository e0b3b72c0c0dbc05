/*
 * Carries a social-contract record between the ContratoSocial entity and callers, copying fields
 * one by one in each direction. from builds a DTO from an entity, and toEntity builds a new entity
 * from the DTO; the nested person list is converted through ContratoSocialPessoaDTO on both paths.
 * The two directions are not symmetric: cadastroMobiliario, usuario and excluido are each handled
 * differently on the way in than on the way out.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoCapitalSocial;
import br.com.ralronex.tributos.domain.TipoRegistroMercantil;
import br.com.ralronex.tributos.domain.mobiliario.ContratoSocial;
import br.com.ralronex.tributos.security.SecurityUtils;

import io.jsonwebtoken.lang.Assert;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class ContratoSocialDTO {

	private Long id;
	private Long sequencia;
	private TipoCapitalSocial tipoCapitalSocial;
	private TipoRegistroMercantil tipoRegistroMercantil;
	private String contratoCartorioAlteracao;
	private String contratoRegistroAlteracao;
	private String contratoAverbacaoAlteracao;
	private LocalDate contratoDataAlteracao;
	/**
	 * Starts at zero rather than null, so a DTO filled without this value still holds 0; from then
	 * overwrites it with the entity's value.
	 */
	private BigDecimal capitalSocial = BigDecimal.ZERO;
	private BigDecimal valorCotas = BigDecimal.ZERO;
	private String usuario;
	private Long numeroAlteracao;
	private String numeroJuntaComercial;
	private LocalDate dataRegistroJuntaComercial;
	private String observacaoDescricaoAlteracao;
	/**
	 * from never fills this, so a DTO built from an entity has it null until a caller sets it, and
	 * toEntity rejects that.
	 */
	private Long cadastroMobiliario;
	private Boolean excluido;
	/**
	 * Starts as an empty list so from can append to it directly, and toEntity on an empty list
	 * adds no persons.
	 */
	private List<ContratoSocialPessoaDTO> pessoas = new ArrayList<>();


	/**
	 * Copies every scalar field except cadastroMobiliario, then converts each person with
	 * ContratoSocialPessoaDTO.from, keeping the entity's order.
	 */
	public static ContratoSocialDTO from(ContratoSocial contratoSocial) {
		ContratoSocialDTO dto = new ContratoSocialDTO();
		dto.setId(contratoSocial.getId());
		dto.setSequencia(contratoSocial.getSequencia());
		dto.setTipoCapitalSocial(contratoSocial.getTipoCapitalSocial());
		dto.setTipoRegistroMercantil(contratoSocial.getTipoRegistroMercantil());
		dto.setContratoCartorioAlteracao(contratoSocial.getContratoCartorioAlteracao());
		dto.setContratoRegistroAlteracao(contratoSocial.getContratoRegistroAlteracao());
		dto.setContratoAverbacaoAlteracao(contratoSocial.getContratoAverbacaoAlteracao());
		dto.setContratoDataAlteracao(contratoSocial.getContratoDataAlteracao());
		dto.setCapitalSocial(contratoSocial.getCapitalSocial());
		dto.setValorCotas(contratoSocial.getValorCotas());
		dto.setUsuario(contratoSocial.getUsuario());
		dto.setNumeroAlteracao(contratoSocial.getNumeroAlteracao());
		dto.setNumeroJuntaComercial(contratoSocial.getNumeroJuntaComercial());
		dto.setDataRegistroJuntaComercial(contratoSocial.getDataRegistroJuntaComercial());
		dto.setObservacaoDescricaoAlteracao(contratoSocial.getObservacaoDescricaoAlteracao());
		dto.setExcluido(contratoSocial.getExcluido());

		dto.getPessoas().addAll(contratoSocial.getPessoas()
				.stream()
				.map(ContratoSocialPessoaDTO::from)
				.collect(Collectors.toList()));

		return dto;
	}


	/**
	 * Fails before building anything if cadastroMobiliario is null; the value is only checked,
	 * never copied onto the entity.
	 */
	public ContratoSocial toEntity() {

		Assert.notNull(cadastroMobiliario, "Erro ao fazer conversão de dados: Id do cadastro mobiliário está nulo.");

		ContratoSocial contratoSocial = new ContratoSocial();
		contratoSocial.setId(id);
		contratoSocial.setSequencia(sequencia);
		contratoSocial.setTipoCapitalSocial(tipoCapitalSocial);
		contratoSocial.setTipoRegistroMercantil(tipoRegistroMercantil);
		contratoSocial.setContratoCartorioAlteracao(contratoCartorioAlteracao);
		contratoSocial.setContratoRegistroAlteracao(contratoRegistroAlteracao);
		contratoSocial.setContratoAverbacaoAlteracao(contratoAverbacaoAlteracao);
		contratoSocial.setContratoDataAlteracao(contratoDataAlteracao);
		contratoSocial.setCapitalSocial(capitalSocial);
		contratoSocial.setValorCotas(valorCotas);
		// The user comes from the current security context, not from this DTO's usuario field.
		contratoSocial.setUsuario(SecurityUtils.getUserAise());
		contratoSocial.setNumeroAlteracao(numeroAlteracao);
		contratoSocial.setNumeroJuntaComercial(numeroJuntaComercial);
		contratoSocial.setDataRegistroJuntaComercial(dataRegistroJuntaComercial);
		contratoSocial.setObservacaoDescricaoAlteracao(observacaoDescricaoAlteracao);
		// Excluido is not copied, so it keeps whatever the new entity starts with.
		contratoSocial.getPessoas().addAll(pessoas.stream()
				.map(ContratoSocialPessoaDTO::toEntity)
				.collect(Collectors.toList()));

		return contratoSocial;
	}

}
