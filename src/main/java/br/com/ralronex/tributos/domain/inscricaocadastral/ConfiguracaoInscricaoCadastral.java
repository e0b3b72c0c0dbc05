/*
 * Describes how a cadastral registration number is laid out and builds that number from six raw
 * segment values. The layout is six embedded segment settings plus a separator, all stored in one
 * row. formatarInscricaoCadastral passes each value through formatarCampo in a fixed order. Active
 * segments delegate to the item's formatarValor, which zero-pads on the left and cuts to the
 * configured length; absent or inactive segments yield null and are dropped before joining.
 * validaConfiguracao rejects a layout in which no segment is active.
 */
package br.com.ralronex.tributos.domain.inscricaocadastral;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.exception.EloValidationException;

import java.util.ArrayList;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Entidade que controla a configuração da Inscrição Cadastral da aplicação.
 * @see {@link ConfiguracaoInscricaoCadastralItem}
 */
@Entity
@Table(name =	 "tribconfiginscricaocadastral")
@Data
@EqualsAndHashCode(of = "id")
public class ConfiguracaoInscricaoCadastral implements EloEntity<Long> {
	
	/**
	 * The id is assigned by the caller, as nothing here generates it. Equality and hash code use
	 * only this field.
	 */
	@Id
	@Column(name = "id", updatable=false, nullable=false)
	private Long id;
	
	/**
	 * Each segment maps descricao, tamanho and ativo onto columns prefixed with its own name, so
	 * all six embeddings fit in one row without clashing on column names.
	 */
	@Embedded
	@AttributeOverrides({
		@AttributeOverride(name = "descricao",	column = @Column(name = "QUADRICULADESCRICAO")),
		@AttributeOverride(name = "tamanho",	column = @Column(name = "QUADRICULATAMANHO")),
		@AttributeOverride(name = "ativo",	column = @Column(name = "QUADRICULAATIVO")),
	})	
	private ConfiguracaoInscricaoCadastralItem quadricula;
	
	@Embedded
	@AttributeOverrides({
		@AttributeOverride(name = "descricao",	column = @Column(name = "DISTRITODESCRICAO")),
		@AttributeOverride(name = "tamanho",	column = @Column(name = "DISTRITOTAMANHO")),
		@AttributeOverride(name = "ativo",	column = @Column(name = "DISTRITOATIVO")),
	})	
	private ConfiguracaoInscricaoCadastralItem distrito;
	
	@Embedded
	@AttributeOverrides({
		@AttributeOverride(name = "descricao",	column = @Column(name = "SETORDESCRICAO")),
		@AttributeOverride(name = "tamanho",	column = @Column(name = "SETORTAMANHO")),
		@AttributeOverride(name = "ativo",	column = @Column(name = "SETORATIVO")),
	})	
	private ConfiguracaoInscricaoCadastralItem setor;
	
	@Embedded
	@AttributeOverrides({
		@AttributeOverride(name = "descricao",	column = @Column(name = "QUADRADESCRICAO")),
		@AttributeOverride(name = "tamanho",	column = @Column(name = "QUADRATAMANHO")),
		@AttributeOverride(name = "ativo",	column = @Column(name = "QUADRAATIVO")),
	})	
	private ConfiguracaoInscricaoCadastralItem quadra;	
	
	@Embedded
	@AttributeOverrides({
		@AttributeOverride(name = "descricao",	column = @Column(name = "LOTEDESCRICAO")),
		@AttributeOverride(name = "tamanho",	column = @Column(name = "LOTETAMANHO")),
		@AttributeOverride(name = "ativo",	column = @Column(name = "LOTEATIVO")),
	})	
	private ConfiguracaoInscricaoCadastralItem lote;
	
	@Embedded
	@AttributeOverrides({
		@AttributeOverride(name = "descricao",	column = @Column(name = "UNIDADEDESCRICAO")),
		@AttributeOverride(name = "tamanho",	column = @Column(name = "UNIDADETAMANHO")),
		@AttributeOverride(name = "ativo",	column = @Column(name = "UNIDADEATIVO")),
	})	
	private ConfiguracaoInscricaoCadastralItem unidade;
	
	/**
	 * Joined between the formatted segments. It must be non-null when formatting, since
	 * Collectors.joining rejects a null delimiter.
	 */
	private String caractereSeparador;
	
	public ConfiguracaoInscricaoCadastral() {
		
	}
	
	
	/**
	 * Formata a inscrição cadastral de acordo com as configurações.
	 * 
	 * @param campoQuadricula
	 * @param campoDistrito
	 * @param campoSetor
	 * @param campoQuadra
	 * @param campoLote
	 * @param campoUnidade
	 * @return O elemento formatado
	 */
	public String formatarInscricaoCadastral(String campoQuadricula, String campoDistrito, String campoSetor, String campoQuadra, String campoLote, String campoUnidade) {
		
		var inscricaoCadastral = new ArrayList<String>();
					
		// The order of these additions fixes the order of segments in the output, from quadricula
		// through unidade.
		inscricaoCadastral.add(formatarCampo(quadricula, campoQuadricula));	
		inscricaoCadastral.add(formatarCampo(distrito, campoDistrito));
		inscricaoCadastral.add(formatarCampo(setor, campoSetor));
		inscricaoCadastral.add(formatarCampo(quadra, campoQuadra));
		inscricaoCadastral.add(formatarCampo(lote, campoLote));
		inscricaoCadastral.add(formatarCampo(unidade, campoUnidade));
			
		// Null entries are skipped, so the separator appears only between segments that are
		// present. For example, with separator "." and only quadra (tamanho 3, value "7") and lote
		// (tamanho 4, value "15") active, the result is "007.0015".
		return inscricaoCadastral.stream()
			.filter(Objects::nonNull)
			.collect(Collectors.joining(caractereSeparador));
	}
	
	private String formatarCampo(ConfiguracaoInscricaoCadastralItem configuracaoCampo, final String campo) {
		// An absent item is skipped rather than failing, so a missing segment simply disappears
		// from the result.
		if(Objects.nonNull(configuracaoCampo) && configuracaoCampo.getAtivo()) {
			return configuracaoCampo.formatarValor(campo);
		}
		return null;
	}
	
	/**
	 * Meant to run before the layout is used, because an all-inactive layout would format every
	 * number as an empty string.
	 */
	public void validaConfiguracao() {
		// Absent items and items without ativo set are treated as inactive.
		if(Stream.of(quadricula, distrito, setor, quadra, lote, unidade).filter(Objects::nonNull).noneMatch(item -> Boolean.TRUE.equals(item.getAtivo()))) {
			throw new EloValidationException("Configuração de Inscrição Cadastral Inválida. Deve existir ao menos um campo ATIVO.");
		}
	}
	
}
