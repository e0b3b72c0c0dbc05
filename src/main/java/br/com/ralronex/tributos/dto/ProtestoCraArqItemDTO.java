/*
 * Flat transfer copy of a ProtestoCraArqItem entity. The entity constructor copies each matching
 * field and turns the two SituacaoProtesto situations into integer codes through codigoDe.
 * Lombok's @Data generates the getters, setters, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.protesto.ProtestoCraArqItem;
import br.com.ralronex.tributos.enums.SituacaoProtesto;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;

@Data
public class ProtestoCraArqItemDTO {
	private Long id;

	private Long nossoNumero;

	private String numeroTitulo;

	private BigDecimal valorTitulo;

	private Long codigoCartorio;

	private String numeroProtocolo;

	private LocalDate dataProtocolo;

	private String codigoOcorrencia;

	private LocalDate dataOcorrencia;

	private String codigoIrregularidade0;

	private String codigoIrregularidade1;

	private String codigoIrregularidade2;

	private String codigoIrregularidade3;

	private String codigoIrregularidade4;

	/**
	 * Holds the situation's integer code, or null when the entity's situation is null.
	 */
	private Integer situacaoAnterior;

	private Integer situacaoNova;

	private Boolean processadoComSucesso;

	private String mensagemErro;

	/**
	 * This and the next four fields are not filled by the entity constructor and stay null until
	 * set through their setters.
	 */
	private Long numeroProtesto;

	private Long exercicioProtesto;

	private Long numeroCda;

	private Long exercicioCda;

	private Long idCda;

	/**
	 * Leaves every field null; callers fill it through the generated setters.
	 */
	public ProtestoCraArqItemDTO() {
	}

	/**
	 * The item must be non-null, or the first getter call throws NullPointerException.
	 */
	public ProtestoCraArqItemDTO(ProtestoCraArqItem item) {
		id = item.getId();
		nossoNumero = item.getNossoNumero();
		numeroTitulo = item.getNumeroTitulo();
		valorTitulo = item.getValorTitulo();
		codigoCartorio = item.getCodigoCartorio();
		numeroProtocolo = item.getNumeroProtocolo();
		dataProtocolo = item.getDataProtocolo();
		codigoOcorrencia = item.getCodigoOcorrencia();
		dataOcorrencia = item.getDataOcorrencia();
		codigoIrregularidade0 = item.getCodigoIrregularidade0();
		codigoIrregularidade1 = item.getCodigoIrregularidade1();
		codigoIrregularidade2 = item.getCodigoIrregularidade2();
		codigoIrregularidade3 = item.getCodigoIrregularidade3();
		codigoIrregularidade4 = item.getCodigoIrregularidade4();
		situacaoAnterior = codigoDe(item.getSituacaoAnterior());
		situacaoNova = codigoDe(item.getSituacaoNova());
		processadoComSucesso = item.getProcessadoComSucesso();
		mensagemErro = item.getMensagemErro();
	}

	/**
	 * Maps a null situation to null instead of calling getCodigo on it.
	 */
	private static Integer codigoDe(SituacaoProtesto situacao) {
		return Objects.nonNull(situacao) ? situacao.getCodigo() : null;
	}
}
