/*
 * Builds Spring Data JPA specifications that filter ComunicadoCadastro rows by parts of the linked
 * comunicado's composite key or by whether dataCiencia is set. Each method returns a separate
 * predicate, so callers combine them with and/or as needed.
 */
package br.com.ralronex.tributos.specs;

import br.com.ralronex.tributos.domain.ComunicadoCadastro;

import org.springframework.data.jpa.domain.Specification;

public final class ComunicadoCadastroSpecifications {

    private ComunicadoCadastroSpecifications(){};
    
    public static Specification<ComunicadoCadastro> comunicadoCadastroIdEntidadeSpecification(Long idEntidade){
		return (root, query, cb) -> cb.equal(root.get("id").get("comunicado").get("id").get("entidade"), idEntidade);
	}
    
    public static Specification<ComunicadoCadastro> comunicadoCadastroIdExercicioSpecification(Long idExercicio){
	    return (root, query, cb) -> cb.equal(root.get("id").get("comunicado").get("id").get("exercicio"), idExercicio);
	}
	
    public static Specification<ComunicadoCadastro> comunicadoCadastroIdIdComunicadoSpecification(Long idIdComunicado){
	    	return (root, query, cb) -> cb.equal(root.get("id").get("comunicado").get("id").get("idComunicado"), idIdComunicado);
	}
    
    public static Specification<ComunicadoCadastro> comunicadoCadastroCienciaRegistradaSpecification(boolean cienciaRegistrada){
    		return (root, query, cb) -> {
    			// True selects rows that have a recorded dataCiencia, and false selects rows where
    			// it is still null.
    			if(cienciaRegistrada) {
    				return cb.isNotNull(root.get("dataCiencia"));
    			}else {
    				return cb.isNull(root.get("dataCiencia"));
    			}			
    		};
	}

}
