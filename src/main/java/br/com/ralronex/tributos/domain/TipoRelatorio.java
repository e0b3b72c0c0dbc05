/*
 * Lists the two report types, system and user, each pairing a one-letter code with a display
 * description, and converts codes back to constants through a value map built once for the enum.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

public enum TipoRelatorio implements EnumConverter<TipoRelatorio, String>{

	SISTEMA("S", "Sistema"),
	USUARIO("U", "Usuário"),;

	private final String tipo;
	private final String descricao;
	private static final EnumValues<TipoRelatorio, String> VALUES = EnumUtils.getEnumValuesMap(TipoRelatorio.class);

	private TipoRelatorio(String tipo, String descricao) {
		this.tipo = tipo;
		this.descricao = descricao;
	}

	public String getTipo() {
		return tipo;
	}

	/**
	 * Looks the code up in VALUES, so "S" gives SISTEMA and "U" gives USUARIO.
	 */
	public static TipoRelatorio fromValue(String value) {
		return VALUES.getEnum(value);
	}

	/**
	 * Returns the same code as getTipo; this is the key VALUES uses for fromValue.
	 */
	@Override
	public String getValue() {
		return tipo;
	}

    public String getDescricao() {
        return descricao;
    }
}
