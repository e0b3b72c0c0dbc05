/*
 * Maps each row of table sisobraalvara to a mutable entity with no logic of its own. Lombok
 * generates a getter and setter for every field, plus the no-argument constructor that JPA uses to
 * create instances when loading rows. Every field binds to the column named in its @Column
 * annotation. Callers fill the fields, and the JPA provider reads and writes them. Strings,
 * numeric codes, dates, raw byte arrays and a single enum make up the state.
 */
package br.com.ralronex.tributos.domain.sisobra;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.sisobra.SituacaoEnvioSisobra;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "sisobraalvara")
public class SisObraAlvara implements EloEntity<Long>, Serializable {

	@Id
	@Column(name = "id")
	@EloSequence(sequenceName = "s05sisobraidalvara")
	private Long id;

	@Column(name = "numeroalvara")
	private String numeroAlvara;

	@Column(name = "numeroprotocoloanterior")
	private String numeroProtocoloAnterior;

	@Column(name = "nomeobra")
	private String nomeObra;

	@Column(name = "dataalvara")
	private LocalDate dataAlvara;

	@Column(name = "datainicioobra")
	private LocalDate dataInicioObra;

	@Column(name = "datafinalobra")
	private LocalDate dataFinalObra;

	/**
	 * Held as a bare numeric code, like unidadeMedida, tipoDocumento and tipoVinculo; this class
	 * neither checks nor translates the value.
	 */
	@Column(name = "tipoalvara")
	private Long tipoAlvara;

	@Column(name = "proprietarioimovel")
	private String proprietarioImovel;

	/**
	 * The CPF and CNPJ pairs are plain strings with no length or format constraint, and the entity
	 * does not enforce that only one of a pair is set.
	 */
	@Column(name = "cnpjdonoobra")
	private String cnpjDonoObra;

	@Column(name = "cpfdonoobra")
	private String cpfDonoObra;

	@Column(name = "cnpjincorporadorconcivil")
	private String cnpjIncorporadorConcivil;

	@Column(name = "cpfincorporadorconcivil")
	private String cpfIncorporadorConcivil;

	@Column(name = "cnpjempresaconstrutora")
	private String cnpjEmpresaConstrutora;

	@Column(name = "empresalidercnpjconsorcio")
	private String empresaLiderCnpjConsorcio;

	@Column(name = "empresalidercnpjliderconsorcio")
	private String empresaLiderCnpjLiderConsorcio;

	@Column(name = "consorciocnpjconsorcio")
	private String consorcioCnpjConsorcio;

	@Column(name = "consorciocnpjliderconsorcio")
	private String consorcioCnpjLiderConsorcio;

	@Column(name = "constrcoletivocpfresponsavel")
	private String constrColetivoCpfResponsavel;

	@Column(name = "constrcoletivocnpjresponsavel")
	private String constrColetivoCnpjResponsavel;

	@Column(name = "constrcoletivocpf")
	private String constrColetivoCpf;

	@Column(name = "constrcoletivocnpj")
	private String constrColetivoCnpj;

	@Column(name = "obracep")
	private String obraCep;

	@Column(name = "obratipologradouro")
	private String obraTipoLogradouro;

	@Column(name = "obralogradouro")
	private String obraLogradouro;

	@Column(name = "obranumero")
	private String obraNumero;

	@Column(name = "obracomplemento")
	private String obraComplemento;

	@Column(name = "obrabairro")
	private String obraBairro;

	@Column(name = "unidademedida")
	private Long unidadeMedida;

	/**
	 * A Double holds the amount in binary floating point, so a decimal such as 0.1 is stored only
	 * approximately.
	 */
	@Column(name = "valorunidademedida")
	private Double valorUnidadeMedida;

	@Column(name = "cpfproprietarioobra")
	private String cpfProprietarioObra;

	@Column(name = "cnpjproprietarioobra")
	private String cnpjProprietarioObra;

	/**
	 * A free-form string that is separate from the situacaoEnvio enum below; this entity does
	 * nothing to keep the two consistent.
	 */
	@Column(name = "situacao")
	private String situacao;

	@Column(name = "classe")
	private String classe;

	@Column(name = "numeroprocesso")
	private String numeroProcesso;

	@Column(name = "resptecniconomeengenheiro")
	private String respTecnicoNomeEngenheiro;

	@Column(name = "resptecnicocreaengenheiro")
	private String respTecnicoCreaEngenheiro;

	@Column(name = "resptecniconumeroart")
	private String respTecnicoNumeroArt;

	@Column(name = "resptecniconomearquiteto")
	private String respTecnicoNomeArquiteto;

	@Column(name = "resptecnicocauarquiteto")
	private String respTecnicoCauArquiteto;

	@Column(name = "resptecniconumerorrt")
	private String respTecnicoNumeroRrt;

	@Column(name = "respprojnomeengenheiro")
	private String respProjNomeEngenheiro;

	@Column(name = "respprojcreaengenheiro")
	private String respProjCreaEngenheiro;

	@Column(name = "respprojnumeroart")
	private String respProjNumeroArt;

	@Column(name = "respprojnomearquiteto")
	private String respProjNomeArquiteto;

	@Column(name = "respprojcauarquiteto")
	private String respProjCauArquiteto;

	@Column(name = "respprojnumerorrt")
	private String respProjNumeroRrt;

	@Column(name = "especificacao")
	private String especificacao;

	@Column(name = "observacao")
	private String observacao;

	@Column(name = "numeroprotocolo")
	private String numeroProtocolo;

	@Column(name = "codigoretorno")
	private String codigoRetorno;

	@Column(name = "descricaoretorno")
	private String descricaoRetorno;

	@Column(name = "lote")
	private Long lote;

	@Column(name = "tipodocumento")
	private Long tipoDocumento;

	@Column(name = "idsisobraalvara")
	private String idSisobraAlvara;

	@Column(name = "retificado")
	private String retificado;

	/**
	 * The Integer wrapper lets the column stay null when no value has been set, unlike a primitive
	 * int, which would default to 0.
	 */
	@Column(name = "orderretificado")
	private Integer orderRetificado;

	@Column(name = "tipovinculo")
	private Long tipoVinculo;

	@Column(name = "resptecniconumerotrt")
	private String respTecnicoNumeroTrt;

	@Column(name = "tipo_resp_projeto")
	private String tipoRespProjeto;

	@Column(name = "tipo_resp_exec")
	private String tipoRespExec;

	/**
	 * The getters Lombok generates return this same array reference, so writing into the returned
	 * array changes the entity's state directly.
	 */
	@Column(name = "xmlEnviado")
	private byte[] xmlEnviado;

	@Column(name = "xmlEnviadoAssinado")
	private byte[] xmlEnviadoAssinado;

	@Column(name = "xmlRetorno")
	private byte[] xmlRetorno;

	/**
	 * EnumType.STRING stores the constant's name rather than its position, so reordering constants
	 * is harmless. Renaming a constant, however, leaves existing rows unreadable, and a name
	 * longer than 20 characters will not fit the column.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "situacaoenviodoc", length = 20)
	private SituacaoEnvioSisobra situacaoEnvio;

	@Column(name = "nroCarteiraRespTecnico")
	private String nroCarteiraRespTecnico;

	@Column(name = "nroCarteiraRespProjeto")
	private String nroCarteiraRespProjeto;

	/**
	 * Lombok skips generating getId because this method exists. It narrows EloEntity's
	 * Serializable getId() to the Long id, as the send services read it.
	 */
	@Override
	public Long getId() {
		return id;
	}
}
