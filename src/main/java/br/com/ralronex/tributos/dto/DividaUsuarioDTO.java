package br.com.ralronex.tributos.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * DTO (Data Transfer Object) utilizado para comunicação entre as camadas da aplicação.
 */
@Getter
@Setter
@NoArgsConstructor
@ToString
@EqualsAndHashCode
public class DividaUsuarioDTO {

    private String usuario;

    private Long entidade;

    private Long exercicio;

    private Long divida;

    /**
     * Campo para armazenar a descrição da dívida.
     */
    private String descricaoDivida;

    /**
     * inserir and cancelar are boxed, so null is possible and distinct from false.
     */
    private Boolean inserir;

    private Boolean cancelar;
    
}
