package br.com.ralronex.gateway.enums;

public enum TipoPessoa {
	FISICA("F", 1l), JURIDICA("J", 2l);
	private final String tipo;
	private final Long codigo;

	TipoPessoa(String tipo, Long codigo) {
		this.tipo = tipo;
		this.codigo = codigo;
	}

	public String getTipo() {
		return tipo;
	}

	public Long getCodigo() {
		return codigo;
	}

	public static TipoPessoa of(String tipo) {
		// Compares with the code "J" or the name "JURIDICA"; anything else, null included, gives FISICA.
		return JURIDICA.getTipo().equals(tipo) || JURIDICA.name().equals(tipo) ? JURIDICA : FISICA;
	}

	public static TipoPessoa getFromCpfCnpj(String cpfCnpj) {
		if (cpfCnpj == null)
			return null;
		// Only lengths 11 and 14 match; masked values with punctuation give null.
		switch (cpfCnpj.length()) {
		case 11:
			return FISICA;

		case 14:
			return JURIDICA;
		}
		return null;
	}

}
