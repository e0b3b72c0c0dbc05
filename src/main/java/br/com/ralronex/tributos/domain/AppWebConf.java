package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.converter.TipoSistemaConverter;

import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Generated;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "APPWEBCONF")
public class AppWebConf implements EloEntity<Long> {

	@Id
	@Caption("Id.")
	private Long id;

	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Manutenção")
	private Boolean manutencao = Boolean.FALSE;

	@NotNull
	@Caption("Exercício")
	private Long exercicio;

	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Informação Certidão")
	private Boolean informacaoCertidao = Boolean.FALSE;

	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Informação Débito")
	private Boolean informacaoDebito = Boolean.FALSE;

	@Length(max = 4000)
	@Caption("Texto Apresentação")
	private String textoApresentacao;

	@Length(max = 4000)
	@Caption("Texto Certidão")
	private String textoCertidao;

	@Length(max = 4000)
	@Caption("Texto Informação Certidão")
	private String textoInformacaoCertidao;

	@Length(max = 4000)
	@Caption("Texto Informação Débito")
	private String textoInformacaoDebito;

	@Length(max = 100)
	@Caption("URL Web Service")
	private String urlWebService;

	@Length(max = 1)
	@Caption("Dev.")
	private String dev;

	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Captcha")
	private Boolean captcha = Boolean.FALSE;

	@Convert(converter = TipoSistemaConverter.class)
	private TipoSistema tipoSistema;

	@Length(max = 4000)
	@Caption("Mensagem DAM")
	private String mensagemDam;

	@Length(max = 4000)
	@Caption("Texto Alerta")
	private String textoAlerta;

	@Length(max = 4000)
	@Caption("Nota Explicativa Carta Correção")
	private String notaExplicativaCartaCorrecao;

	@Convert(converter = BooleanToStringConverter.class)
	@Caption("Utiliza Módulo Único")
	private Boolean utilizaModuloUnico = Boolean.FALSE;

	@Length(max = 4000)
	@Caption("URL Servidor Único")
	private String urlServidorUnico;

	private Long connectionTimeOutUnico;

	private Long socketTimeOutUnico;

	@Length(max = 4000)
	@Caption("URL Servidor Licença")
	private String urlServidorLicenca;

	private Long connectionTimeOutLicenca;

	private Long socketTimeOutLicenca;

	@Length(max = 4000)
	@Caption("Texto Apresentação Admin")
	private String textoApresentacaoAdmin;

	public Long getId() {
		return id;
	}

	public Boolean getManutencao() {
		return manutencao;
	}

	public Long getExercicio() {
		return exercicio;
	}

	public Boolean getInformacaoCertidao() {
		return informacaoCertidao;
	}

	public Boolean getInformacaoDebito() {
		return informacaoDebito;
	}

	public String getTextoApresentacao() {
		return textoApresentacao;
	}

	public String getTextoCertidao() {
		return textoCertidao;
	}

	public String getTextoInformacaoCertidao() {
		return textoInformacaoCertidao;
	}

	public String getTextoInformacaoDebito() {
		return textoInformacaoDebito;
	}

	public String getUrlWebService() {
		return urlWebService;
	}

	public String getDev() {
		return dev;
	}

	public Boolean getCaptcha() {
		return captcha;
	}

	public TipoSistema getTipoSistema() {
		return tipoSistema;
	}

	public String getMensagemDam() {
		return mensagemDam;
	}

	public String getTextoAlerta() {
		return textoAlerta;
	}

	public String getNotaExplicativaCartaCorrecao() {
		return notaExplicativaCartaCorrecao;
	}

	public Boolean getUtilizaModuloUnico() {
		return utilizaModuloUnico;
	}

	public String getUrlServidorUnico() {
		return urlServidorUnico;
	}

	public Long getConnectionTimeOutUnico() {
		return connectionTimeOutUnico;
	}

	public Long getSocketTimeOutUnico() {
		return socketTimeOutUnico;
	}

	public String getUrlServidorLicenca() {
		return urlServidorLicenca;
	}

	public Long getConnectionTimeOutLicenca() {
		return connectionTimeOutLicenca;
	}

	public Long getSocketTimeOutLicenca() {
		return socketTimeOutLicenca;
	}

	public String getTextoApresentacaoAdmin() {
		return textoApresentacaoAdmin;
	}

	@Override
	public void setId(Long id) {
		this.id = id;
	}

	public void setManutencao(Boolean manutencao) {
		this.manutencao = manutencao;
	}

	public void setExercicio(Long exercicio) {
		this.exercicio = exercicio;
	}

	public void setInformacaoCertidao(Boolean informacaoCertidao) {
		this.informacaoCertidao = informacaoCertidao;
	}

	public void setInformacaoDebito(Boolean informacaoDebito) {
		this.informacaoDebito = informacaoDebito;
	}

	public void setTextoApresentacao(String textoApresentacao) {
		this.textoApresentacao = textoApresentacao;
	}

	public void setTextoCertidao(String textoCertidao) {
		this.textoCertidao = textoCertidao;
	}

	public void setTextoInformacaoCertidao(String textoInformacaoCertidao) {
		this.textoInformacaoCertidao = textoInformacaoCertidao;
	}

	public void setTextoInformacaoDebito(String textoInformacaoDebito) {
		this.textoInformacaoDebito = textoInformacaoDebito;
	}

	public void setUrlWebService(String urlWebService) {
		this.urlWebService = urlWebService;
	}

	public void setDev(String dev) {
		this.dev = dev;
	}

	public void setCaptcha(Boolean captcha) {
		this.captcha = captcha;
	}

	public void setTipoSistema(TipoSistema tipoSistema) {
		this.tipoSistema = tipoSistema;
	}

	public void setMensagemDam(String mensagemDam) {
		this.mensagemDam = mensagemDam;
	}

	public void setTextoAlerta(String textoAlerta) {
		this.textoAlerta = textoAlerta;
	}

	public void setNotaExplicativaCartaCorrecao(String notaExplicativaCartaCorrecao) {
		this.notaExplicativaCartaCorrecao = notaExplicativaCartaCorrecao;
	}

	public void setUtilizaModuloUnico(Boolean utilizaModuloUnico) {
		this.utilizaModuloUnico = utilizaModuloUnico;
	}

	public void setUrlServidorUnico(String urlServidorUnico) {
		this.urlServidorUnico = urlServidorUnico;
	}

	public void setConnectionTimeOutUnico(Long connectionTimeOutUnico) {
		this.connectionTimeOutUnico = connectionTimeOutUnico;
	}

	public void setSocketTimeOutUnico(Long socketTimeOutUnico) {
		this.socketTimeOutUnico = socketTimeOutUnico;
	}

	public void setUrlServidorLicenca(String urlServidorLicenca) {
		this.urlServidorLicenca = urlServidorLicenca;
	}

	public void setConnectionTimeOutLicenca(Long connectionTimeOutLicenca) {
		this.connectionTimeOutLicenca = connectionTimeOutLicenca;
	}

	public void setSocketTimeOutLicenca(Long socketTimeOutLicenca) {
		this.socketTimeOutLicenca = socketTimeOutLicenca;
	}

	public void setTextoApresentacaoAdmin(String textoApresentacaoAdmin) {
		this.textoApresentacaoAdmin = textoApresentacaoAdmin;
	}

	@Override
	@Generated
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof AppWebConf)) return false;
		final AppWebConf other = (AppWebConf) o;
		if (!other.canEqual((Object) this)) return false;
		final Object this$id = this.getId();
		final Object other$id = other.getId();
		if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
		return true;
	}

	@Generated
	protected boolean canEqual(final Object other) {
		return other instanceof AppWebConf;
	}

	@Override
	@Generated
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final Object $id = this.getId();
		result = result * PRIME + ($id == null ? 43 : $id.hashCode());
		return result;
	}
}
