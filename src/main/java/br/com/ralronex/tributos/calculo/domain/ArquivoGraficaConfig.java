/*
 * JPA entity holding a layout configuration for one TipoDivida with its list of campos. merge
 * copies an incoming configuration with the same id onto this one, replacing tipoDivida and
 * reconciling the campos through ListUtils.merge keyed by campo id and combined by
 * ArquivoGraficaConfigCampo.merge.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.springframework.util.Assert;

@Data
@Entity
@Table(name = "arquivograficaconfig")
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class ArquivoGraficaConfig implements EloEntity<Long> {

	@Id
	@EloSequence(sequenceName = "seq_arquivograficaconfig", applyOnMerge = true)
	private Long id;
	
	@NotNull
	private TipoDivida tipoDivida;
	
	/**
	 * Cascade ALL with orphanRemoval means any campo dropped from this list is deleted once the
	 * change is persisted, which mergeCampos relies on.
	 */
	@OneToMany(mappedBy = "arquivoGraficaConfig", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
	private List<ArquivoGraficaConfigCampo> campos = new ArrayList<>();
	
	public Long getQuantidadeCampos() {
		return (long) this.campos.size();
	}

	public ArquivoGraficaConfig merge(ArquivoGraficaConfig entityToMerge) {
		// Both ids must be non-null and equal: a null id on the argument throws
		// NullPointerException, and a different id throws IllegalArgumentException.
		Assert.isTrue(entityToMerge.getId().equals(this.getId()), "Para fazer o merge, a configuração deve ter o mesmo id");
		this.setTipoDivida(entityToMerge.getTipoDivida());
		
		mergeCampos(entityToMerge.getCampos());
		return this;
	}

	private void mergeCampos(List<ArquivoGraficaConfigCampo> campos) {
		List<ArquivoGraficaConfigCampo> merged = ListUtils.merge(this.getCampos(), campos, ArquivoGraficaConfigCampo::getId, ArquivoGraficaConfigCampo::merge);
		// The list is cleared and refilled in place instead of being replaced, since Hibernate
		// tracks orphan removal through the original collection instance.
		this.getCampos().clear();
		this.getCampos().addAll(merged);
	}
}
