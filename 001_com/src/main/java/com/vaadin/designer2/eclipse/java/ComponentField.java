/*
 * Builds JDT AST nodes for one design component. It creates a field named by the component's name
 * property, typed with the component's class and optionally parameterized by its item type, plus a
 * public getter created on first request. Instances come only from create, which returns null for
 * an empty name. The constructor builds the field at once and records the fully qualified names
 * the caller must import. Every node is made by ComponentJavaModel's shared ast, so it belongs to
 * that AST.
 */
package com.vaadin.designer2.eclipse.java;

import static com.vaadin.designer2.eclipse.java.ComponentJavaModel.ast;
import static com.vaadin.designer2.eclipse.java.ComponentJavaModel.newPrivateModifier;
import static com.vaadin.designer2.eclipse.java.ComponentJavaModel.newProtectedModifier;
import static com.vaadin.designer2.eclipse.java.ComponentJavaModel.newPublicModifier;
import static com.vaadin.designer2.model.extension.ModelUtil.getComponentClassName;
import static org.apache.commons.lang3.StringUtils.capitalize;
import static org.apache.commons.lang3.StringUtils.isEmpty;
import static org.apache.commons.lang3.StringUtils.isNotEmpty;

import com.vaadin.designer2.model.DesignModel.DesignComponentId;
import com.vaadin.designer2.ui.info.properties.Properties;
import com.vaadin.designer2.ui.info.properties.PropertyUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

class ComponentField {

	/**
	 * This annotation is added to the field only when the component has a non-empty propertyId
	 * property.
	 */
	private static final DetailedType propertyIdDetailedType = new DetailedType(
			"com.vaadin.annotations.PropertyId");

	private DesignComponentId component;
	private FieldDeclaration field;
	private MethodDeclaration getter;
	/**
	 * Fully qualified names to import. The component class is always included, and PropertyId is
	 * included when its annotation was added.
	 */
	private List<String> imports = new ArrayList<>(2);
	private String fieldName;
	private DetailedType componentClassDetailedType;
	/**
	 * Selects a private rather than protected modifier for the generated field.
	 */
	private boolean privateFields;

	private ComponentField() {
	}

	private ComponentField(DesignComponentId component, String fieldName, boolean privateFields) {
		this.component = component;
		this.fieldName = fieldName;
		this.privateFields = privateFields;
		componentClassDetailedType = new DetailedType(getComponentClassName(component));
		createAndInitializeFieldDeclaration();
	}

	public static ComponentField create(DesignComponentId component, boolean privateFields) {
		String fieldName = (String) PropertyUtil.getPropertyValue(component, Properties.NAME.getName());
		// A null or empty name produces no field.
		return isEmpty(fieldName) ? null : new ComponentField(component, fieldName, privateFields);
	}

	public FieldDeclaration getFieldDeclaration() {
		return field;
	}

	public MethodDeclaration getGetterDeclaration() {
		// Built on first request and cached, so repeated calls return the same node.
		if (getter == null) {
			getter = createGetterDeclaration();
		}
		return getter;
	}

	public List<String> getImports() {
		return imports;
	}

	private void createAndInitializeFieldDeclaration() {
		field = createFieldDeclaration();
		// Replaces the default type that newFieldDeclaration assigns.
		field.setType(getFieldType());
		String propertyId = getPropertyIdAnnotation();
		if (isNotEmpty(propertyId)) {
			setPropertyIdAnnotation(propertyId);
		}
		// Added after setPropertyIdAnnotation, so a field with a propertyId lists the PropertyId
		// import first.
		imports.add(componentClassDetailedType.fullClassName);
	}

	private FieldDeclaration createFieldDeclaration() {
		VariableDeclarationFragment variable = ast.newVariableDeclarationFragment();
		variable.setName(ast.newSimpleName(fieldName));
		FieldDeclaration fieldDeclaration = ast.newFieldDeclaration(variable);
		// Only the access modifier is added here; an annotation is later inserted ahead of it.
		fieldDeclaration.modifiers().add(privateFields ? newPrivateModifier() : newProtectedModifier());
		return fieldDeclaration;
	}

	private MethodDeclaration createGetterDeclaration() {
		MethodDeclaration getterDeclaration = ast.newMethodDeclaration();
		getterDeclaration.modifiers().add(newPublicModifier());
		// getFieldType builds fresh nodes on each call. The getter needs its own copy, because a
		// JDT node can have only one parent.
		getterDeclaration.setReturnType2(getFieldType());
		// For example, fieldName "okButton" gives "getOkButton".
		getterDeclaration.setName(ast.newSimpleName(new StringBuilder("get").append(capitalize(fieldName)).toString()));
		Block block = ast.newBlock();
		ReturnStatement rs = ast.newReturnStatement();
		// Returns the field by its bare name, without a this qualifier.
		rs.setExpression(ast.newSimpleName(fieldName));
		block.statements().add(rs);
		getterDeclaration.setBody(block);
		return getterDeclaration;
	}

	private SimpleType getSimpleFieldType() {
		// Uses the simple class name, which relies on the full name recorded in imports.
		return ast.newSimpleType(ast.newSimpleName(componentClassDetailedType.className));
	}

	private Type getFieldType() {
		String fullTypeArgumentName = getItemType();
		SimpleType simpleFieldType = getSimpleFieldType();
		// Without an item type the result is the plain type, such as Grid. With "my.model.Person"
		// it becomes Grid<my.model.Person>. The argument stays fully qualified through newName, so
		// no import is recorded for it.
		if (isEmpty(fullTypeArgumentName)) {
			return simpleFieldType;
		}
		ParameterizedType parameterizedType = ast.newParameterizedType(simpleFieldType);
		SimpleType typeArgument = ast.newSimpleType(ast.newName(fullTypeArgumentName));
		parameterizedType.typeArguments().add(typeArgument);
		return parameterizedType;
	}

	private String getItemType() {
		return (String) PropertyUtil.getPropertyValue(component, Properties.ITEM_TYPE.getName());
	}

	private String getPropertyIdAnnotation() {
		// Read under the literal key "propertyId" instead of a Properties constant.
		return (String) PropertyUtil.getPropertyValue(component, "propertyId");
	}

	private void setPropertyIdAnnotation(String propertyId) {
		SingleMemberAnnotation propertyIdAnnotation = ast.newSingleMemberAnnotation();
		StringLiteral propertyIdAnnotationValue = ast.newStringLiteral();
		propertyIdAnnotationValue.setLiteralValue(propertyId);
		propertyIdAnnotation.setTypeName(ast.newSimpleName(propertyIdDetailedType.className));
		propertyIdAnnotation.setValue(propertyIdAnnotationValue);
		imports.add(propertyIdDetailedType.fullClassName);
		// Inserted at index 0 so the annotation comes before the access modifier, giving for
		// example @PropertyId("firstName") private TextField firstName.
		field.modifiers().add(0, propertyIdAnnotation);
	}
}
