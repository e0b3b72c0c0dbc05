/*
 * Holds user-list filter options; every flag defaults to false, search to empty and userIds to an
 * empty list.
 */
package br.com.ralronex.console.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class UsuarioFilter {
    private Boolean showInativo = false;
    private Boolean showTecnicos = false;
    private Boolean showNuncaLogou = false;
    private String search = "";
    private List<String> userIds = new ArrayList<>();
}
