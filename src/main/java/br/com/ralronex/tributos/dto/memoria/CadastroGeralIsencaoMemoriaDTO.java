/*
 * Converts between the CadastroGeralIsencaoMemoria entity and a flat Lombok @Data DTO. from()
 * spreads the entity's composite key over the id, tipoCadastro and cadastroGeral fields.
 * toEntity() rebuilds that key and sets the isencao key part from the Isencao object's id.
 * Together the two methods copy the same set of values in both directions.
 */
package br.com.ralronex.tributos.dto.memoria;

import br.com.ralronex.tributos.domain.Isencao;
import br.com.ralronex.tributos.domain.memoria.CadastroGeralIsencaoMemoria;
import br.com.ralronex.tributos.domain.memoria.CadastroGeralIsencaoMemoriaId;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.Data;

@Data
public class CadastroGeralIsencaoMemoriaDTO {

    private Long id;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Isencao isencao;
    private String motivoIsencao;
    private Long anoIsencao;
    private Long fimIsencao;
    private Long processoIsencao;
    private Long exercicioProcessoIsencao;
    /**
     * The four valorReducao fields start at BigDecimal.ZERO only for a DTO built with the
     * constructor. from() overwrites them with whatever the entity holds.
     */
    private BigDecimal valorReducaoImposto = BigDecimal.ZERO;
    private BigDecimal valorReducaoTaxa = BigDecimal.ZERO;
    private BigDecimal valorReducaoContribuicao = BigDecimal.ZERO;
    private BigDecimal valorReducaoRnt = BigDecimal.ZERO;
    
    /**
     * The entity and its getId() must be non-null, or this throws NullPointerException. The key's
     * isencao part is not read here; isencao is taken from the entity's Isencao object.
     */
    public static CadastroGeralIsencaoMemoriaDTO from(CadastroGeralIsencaoMemoria entity) {
        var dto = new CadastroGeralIsencaoMemoriaDTO();
        dto.setId(entity.getId().getIdMemoriaCadastro());
        dto.setTipoCadastro(entity.getId().getTipoCadastro());
        dto.setCadastroGeral(entity.getId().getCadastroGeral());
        dto.setIsencao(entity.getIsencao());
        dto.setMotivoIsencao(entity.getMotivoIsencao());
        dto.setAnoIsencao(entity.getAnoIsencao());
        dto.setFimIsencao(entity.getFimIsencao());
        dto.setProcessoIsencao(entity.getProcessoIsencao());
        dto.setExercicioProcessoIsencao(entity.getExercicioProcessoIsencao());
        dto.setValorReducaoImposto(entity.getValorReducaoImposto());
        dto.setValorReducaoTaxa(entity.getValorReducaoTaxa());
        dto.setValorReducaoContribuicao(entity.getValorReducaoContribuicao());
        dto.setValorReducaoRnt(entity.getValorReducaoRnt());
        return dto;
    }
    
    public CadastroGeralIsencaoMemoria toEntity() {
    	// The composite key is rebuilt from the flat fields, with idMemoriaCadastro taken from id.
    	var id = new CadastroGeralIsencaoMemoriaId();
    	id.setIdMemoriaCadastro(this.getId());
    	id.setTipoCadastro(this.getTipoCadastro());
    	id.setCadastroGeral(this.getCadastroGeral());
    	// A null isencao leaves the key part null instead of throwing. Otherwise the key holds the
    	// Isencao's id, while the full object is still set on the entity.
    	id.setIsencao(Optional.ofNullable(this.getIsencao()).map(Isencao::getId).orElse(null));
    	
    	var entity = new CadastroGeralIsencaoMemoria();
    	entity.setId(id);
    	entity.setIsencao(this.getIsencao());
    	entity.setMotivoIsencao(this.getMotivoIsencao());
    	entity.setAnoIsencao(this.getAnoIsencao());
    	entity.setFimIsencao(this.getFimIsencao());
    	entity.setProcessoIsencao(this.getProcessoIsencao());
    	entity.setExercicioProcessoIsencao(this.getExercicioProcessoIsencao());
    	entity.setValorReducaoImposto(this.getValorReducaoImposto());
    	entity.setValorReducaoTaxa(this.getValorReducaoTaxa());
    	entity.setValorReducaoContribuicao(this.getValorReducaoContribuicao());
    	entity.setValorReducaoRnt(this.getValorReducaoRnt());
    	return entity;
    }
}
