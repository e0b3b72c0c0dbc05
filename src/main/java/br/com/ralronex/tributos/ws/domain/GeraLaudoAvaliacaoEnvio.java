/*
 * Request holder for generating an appraisal report (laudo). Each constructor fixes exercicio,
 * which then never changes. tipoDocumento defaults to LAUDO_AVALIACAO and documento defaults to 0,
 * whichever constructor runs. Lombok @ToString renders all fields, including requester name and
 * CPF.
 */
package br.com.ralronex.tributos.ws.domain;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.dto.DocumentoDTO;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.ToString;

@ToString
public class GeraLaudoAvaliacaoEnvio {

    /**
     * Default document number used when no number has been assigned yet.
     */
    private static final Long DOCUMENTO_PADRAO = 0L;

    private String userKey;
    private Long tipoCadastro;
    private Long cadastroGeral;
    /**
     * Final with no setter, so every constructor must assign it exactly once. It is read-only
     * afterwards.
     */
    private final Long exercicio;
    /**
     * Field initializers run before every constructor body. Each instance therefore starts with
     * the LAUDO_AVALIACAO code unless setTipoDocumento later overrides it.
     */
    private Long tipoDocumento = TipoDocumentoEnum.LAUDO_AVALIACAO.getCodigo();
    private Long documento = DOCUMENTO_PADRAO;
    private BigDecimal valorVenalInformado;
    private String nomeRequerente;
    private String cpfRequerente;
    private String usuario;

    /**
     * Takes the year from the system clock at construction. An object built shortly before a year
     * change keeps the old year.
     */
    public GeraLaudoAvaliacaoEnvio() {
        this.exercicio = Long.valueOf(LocalDate.now().getYear());
    }

    /**
     * Uses the caller's exercicio as given, which may be null. tipoCadastro stays null unless set
     * later.
     */
    public GeraLaudoAvaliacaoEnvio(Long cadastroGeral, String userKey, Long exercicio) {
        this.cadastroGeral = cadastroGeral;
        this.userKey = userKey;
        this.exercicio = exercicio;
    }

    /**
     * Hard-wires the registration type to IMOBILIARIO and uses the current year.
     */
    public GeraLaudoAvaliacaoEnvio(Long cadastroGeral) {
        this.tipoCadastro = TipoCadastro.IMOBILIARIO.getValue();
        this.cadastroGeral = cadastroGeral;
        this.exercicio = Long.valueOf(LocalDate.now().getYear());
    }

    /**
     * Calls getValue on dto.getTipoCadastro(), so a DTO without a registration type throws
     * NullPointerException here. userKey is not copied and stays null.
     */
    public GeraLaudoAvaliacaoEnvio(DocumentoDTO dto) {
        this.tipoCadastro = dto.getTipoCadastro().getValue();
        this.cadastroGeral = dto.getCadastroGeral();
        this.valorVenalInformado = dto.getValorVenalInformado();
        this.nomeRequerente = dto.getNomeRequerente();
        this.cpfRequerente = dto.getCpfRequerente();
        this.exercicio = Long.valueOf(LocalDate.now().getYear());
        this.usuario = dto.getUsuario();
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public Long getTipoCadastro() {
        return tipoCadastro;
    }

    public void setTipoCadastro(Long tipoCadastro) {
        this.tipoCadastro = tipoCadastro;
    }

    public Long getCadastroGeral() {
        return cadastroGeral;
    }

    public void setCadastroGeral(Long cadastroGeral) {
        this.cadastroGeral = cadastroGeral;
    }

    public Long getExercicio() {
        return exercicio;
    }

    public Long getTipoDocumento() {
        return tipoDocumento;
    }

    public void setTipoDocumento(Long tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    public Long getDocumento() {
        return documento;
    }

    public void setDocumento(Long documento) {
        this.documento = documento;
    }

    public BigDecimal getValorVenalInformado() {
        return valorVenalInformado;
    }

    public void setValorVenalInformado(BigDecimal valorVenalInformado) {
        this.valorVenalInformado = valorVenalInformado;
    }

    public String getNomeRequerente() {
        return nomeRequerente;
    }

    public void setNomeRequerente(String nomeRequerente) {
        this.nomeRequerente = nomeRequerente;
    }

    public String getCpfRequerente() {
        return cpfRequerente;
    }

    public void setCpfRequerente(String cpfRequerente) {
        this.cpfRequerente = cpfRequerente;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }
}
