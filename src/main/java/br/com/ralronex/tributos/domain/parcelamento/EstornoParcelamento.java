/*
 * JPA entity for the reversal of an installment plan, mapped to tribestornoparcelamento. It owns a
 * list of reversed debits, and toDto copies part of its fields into a flat row object. Lombok
 * bases equality, hash and toString on id alone.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoRowDTO;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tribestornoparcelamento")
public class EstornoParcelamento implements EloEntity<Long>, Serializable{
	private static final long serialVersionUID = 1L;
	
	@Id
	@Column(name = "idestornoparcelamento")
	private Long id;
	
	private Long idParcelamento;
	
	private LocalDate dataEstorno;
	
	private LocalDate dataInclusao;
	
	private String motivo;
	
	private String usuario;
	
	/**
	 * The Boolean passes through BooleanToStringConverter, so the column holds a string form
	 * instead of a native boolean.
	 */
	@Convert(converter = BooleanToStringConverter.class)
	private Boolean estornado;
	
	/**
	 * The owning side is the estornoParcelamento field inside each child's embedded id. Cascade
	 * ALL saves and deletes children with this entity, and orphanRemoval deletes a child row once
	 * it leaves this list.
	 */
	@OneToMany(mappedBy = "id.estornoParcelamento", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<EstornoParcelamentoDebito> debitos = new ArrayList<>();
	
	/**
	 * Copies only id, dataEstorno, motivo, usuario and estornado. idParcelamento, dataInclusao and
	 * the debitos list are left out of the row.
	 */
	public EstornoParcelamentoRowDTO toDto() {
		EstornoParcelamentoRowDTO rowDto = new EstornoParcelamentoRowDTO();
		rowDto.setId(getId());
		rowDto.setDataEstorno(getDataEstorno());
		rowDto.setMotivo(getMotivo());
		rowDto.setUsuario(getUsuario());
		rowDto.setEstornado(getEstornado());;
		return rowDto;
	}

}
