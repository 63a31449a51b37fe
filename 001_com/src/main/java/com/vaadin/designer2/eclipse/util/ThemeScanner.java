/*
 * Builds a ProjectThemes record for an Eclipse project from three sources. The first is the theme
 * folders under the web content VAADIN/themes directory. The second is the theme names from @Theme
 * annotations on subtypes of com.vaadin.ui.UI. The third is the project's preferred theme from
 * preferences, kept only if a matching theme folder exists. A folder counts as a theme when it
 * holds a non-blank styles.scss or any styles.css. Lookup failures are logged and skipped rather
 * than thrown, so a partly broken project still yields whatever themes were found.
 */
package com.vaadin.designer2.eclipse.util;

import com.vaadin.designer2.eclipse.ClassHierarchyReflectiveInfo;
import com.vaadin.designer2.eclipse.preferences.VisualDesignerPreferences;
import com.vaadin.designer2.services.theme.ProjectThemes;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IMemberValuePair;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Collects app theme information for a given {@link IProject}.
 */
public class ThemeScanner {
    /**
     * Theme folder marker files: styles.scss must exist and contain non-whitespace text, while
     * styles.css only needs to exist.
     */
    private static final String STYLES_CSS = "styles.css";
    private static final String STYLES_SCSS = "styles.scss";
    private static final String VALUE = "value";
    private static final String UI = "com.vaadin.ui.UI";
    /**
     * Fully qualified annotation name compared against each resolved annotation type in
     * getAnnotation.
     */
    private static final String THEME = "com.vaadin.annotations.Theme";
    private static final Logger LOGGER = Logger
            .getLogger( ThemeScanner.class.getName() );

    /**
     * Only static members, so instances are never needed.
     */
    private ThemeScanner() {
    }

    /**
     * Collect theme information from the Eclipse project.
     * 
     * @param project
     *            The project to get Theme information.
     * @return Collected theme information
     */
    public static ProjectThemes getProjectThemes( IProject project ) {
        // Fails fast, since every later step dereferences the project.
        if ( project == null ) {
            throw new IllegalArgumentException( "Project cannot be null" );
        }

        ProjectThemes projectThemes = new ProjectThemes();

        // Retrieve theme folders
        getThemesInProject( project, projectThemes );

        // Retrieve themes declared with @Theme on UI classes
        getDeclaredThemes( project, projectThemes );

        // Null when no preference is set or when the preferred name has no valid theme folder.
        projectThemes.setPreferredTheme( getPreferredTheme( project ) );

        return projectThemes;
    }

    /**
     * Adds every direct child folder of the themes folder that passes isThemeFolder; nested
     * folders and plain files are not considered.
     */
    static void getThemesInProject( IProject project,
            ProjectThemes projectThemes ) {
        IFolder themesFolder = getThemesFolder( project );

        // Computed before the null check only so both warnings can name the web content folder.
        String webContentFolder = VisualDesignerPluginUtil
                .getWebContentPathLastSegment( project );

        // getThemesFolder has already logged which level was missing; this adds a second warning
        // and adds no themes.
        if ( themesFolder == null ) {
            LOGGER.warning( () -> "Could not find themes folder under "
                    + webContentFolder + "/VAADIN." );
            return;
        }

        try {
            for ( IResource folder : themesFolder.members() ) {
                if ( folder instanceof IFolder
                        && isThemeFolder( (IFolder) folder ) ) {
                    projectThemes.addUserTheme( folder.getName() );
                }
            }
        } catch ( CoreException e ) {
            LOGGER.log( Level.WARNING,
                    "Could not find themes folders under " + webContentFolder
                            + "/VAADIN/themes.",
                    e );
        }
        return;
    }

    private static void getDeclaredThemes( IProject project,
            ProjectThemes projectThemes ) {
        // Names may repeat when several UI classes declare the same theme; the contains check
        // below keeps only the first.
        List<String> themeNames = getValidThemeNames( project );
        for ( String themeName : themeNames ) {
            // For example, a folder "mytheme" plus @Theme("mytheme") on a UI yields a single entry
            // and an info log.
            if ( projectThemes.contains( themeName ) ) {
                LOGGER.log( Level.INFO, () -> "Project aldreay contains theme\""
                        + themeName + "\"." );
            } else {
                projectThemes.addUserTheme( themeName );
            }
        }
    }

    private static List<String> getValidThemeNames( IProject project ) {
        ClassHierarchyReflectiveInfo<?> uisInfo = getUIComponents( project );
        // Null means the hierarchy lookup threw; an invalid result is treated the same and gives
        // an empty list.
        if ( uisInfo != null && uisInfo.isValid() ) {

            // Each UI subtype contributes zero or one @Theme annotation, and each annotation
            // contributes zero or more value strings, flattened into one list.
            return StreamSupport.stream( uisInfo.getComponents().spliterator(),
                    false ).flatMap( ThemeScanner::getThemeAnnotation )
                    .flatMap( ThemeScanner::getAnnotationValues )
                    .collect( Collectors.toList() );
        }
        return Collections.emptyList();
    }

    private static String getPreferredTheme( IProject project ) {
        // Project-specific theme name stored in the designer preferences.
        String theme = VisualDesignerPreferences.get().getTheme( project );
        if ( theme == null ) {
            return null;
        }
        // For example, a preference of "mytheme" is returned only if VAADIN/themes/mytheme holds a
        // marker file; otherwise the result is null.
        if ( isThemeFolder( project, theme ) ) {
            return theme;
        }
        return null;
    }

    private static boolean isThemeFolder( IProject project, String theme ) {
        IFolder themes = getThemesFolder( project );
        if ( themes == null ) {
            return false;
        }
        // getFolder only builds a handle; existence is checked in isThemeFolder.
        IFolder folder = themes.getFolder( theme );
        return isThemeFolder( folder );
    }

    private static boolean isThemeFolder( IFolder folder ) {
        if ( folder == null || !folder.exists() ) {
            return false;
        }

        // An empty or whitespace-only styles.scss does not qualify here and falls through to the
        // styles.css check.
        IFile file = folder.getFile( STYLES_SCSS );
        if ( isThemeStyleFile( file ) ) {
            return true;
        }

        file = folder.getFile( STYLES_CSS );
        // styles.css is accepted without reading its contents.
        return fileExists( file );
    }

    private static boolean fileExists( IFile file ) {
        if ( file == null || !file.exists() ) {
            return false;
        }

        return true;
    }

    /**
     * True only when the file exists and its UTF-8 text is non-blank after trimming.
     */
    private static boolean isThemeStyleFile( IFile  file ){

        if ( !fileExists( file ) ){
            return false;
        }

        try {
            // The inner try-with-resources closes the stream before any exception reaches the
            // outer catch.
            try (InputStream content = file.getContents()) {
            String text = IOUtils.toString(content, StandardCharsets.UTF_8).trim();
            return !text.isEmpty();
            }
        } catch (CoreException | IOException e) {
            // A read failure is treated as not a theme file.
            LOGGER.log(Level.INFO, null, e);
        }
        return false;
    }

    /**
     * Gets the themes folder for the given project (WebContent/VAADIN/themes).
     *
     * @param project
     *            the project
     * @return the themes folder
     */
    private static IFolder getThemesFolder( IProject project ) {
        // The returned path is resolved against the workspace root, so it is used as a workspace
        // full path.
        IPath wc = VisualDesignerPluginUtil.getWebContentPath( project );
        if ( wc == null ) {
            return null;
        }
        String webContentLastPart = wc.lastSegment();
        IWorkspace workspace = project.getWorkspace();
        IWorkspaceRoot root = workspace.getRoot();
        IFolder webContent = root.getFolder( wc );

        // Each missing level, from web content to VAADIN to themes, logs its own warning and
        // returns null.
        if ( !webContent.exists() ) {
            LOGGER.warning( () -> "Could not find a " + webContentLastPart
                    + " folder." );
            return null;
        }

        IFolder vaadin = webContent.getFolder( "VAADIN" );

        if ( !vaadin.exists() ) {
            LOGGER.warning( () -> "Could not find VAADIN folder in "
                    + webContentLastPart + "." );
            return null;
        }
        IFolder themesFolder = vaadin.getFolder( "themes" );

        if ( !themesFolder.exists() ) {
            LOGGER.warning( () -> "Could not find themes folder under "
                    + webContentLastPart + "/VAADIN." );
            return null;
        }
        return themesFolder;
    }

    private static IAnnotation getAnnotation( IType type, String fqn )
            throws JavaModelException {
        // Annotation names can appear as written in source, for example a simple "Theme". They are
        // resolved in the context of the type, and each candidate pair (package, simple name) is
        // looked up in the Java project. The first candidate whose fully qualified name matches
        // fqn wins.
        for ( IAnnotation annotation : type.getAnnotations() ) {
            String[][] resolved = type
                    .resolveType( annotation.getElementName() );
            // Annotations whose names cannot be resolved are skipped instead of failing the
            // search.
            if ( resolved == null ) {
                continue;
            }
            for ( String[] className : resolved ) {
                IType clazz = type.getJavaProject().findType( className[0],
                        className[1] );
                if ( clazz != null && fqn.equals( clazz.getFullyQualifiedName() ) ) {
                    return annotation;
                }
            }
        }
        return null;
    }

    /**
     * Checks whether the given resource in the project is in the given theme
     * folder
     *
     * @param theme
     *            a theme name
     * @param res
     *            the resource to check
     * @return true if the resource is in the theme folder, false otherwise
     */
    public static boolean isInThemeFolder( String theme, IResource res ) {
        // A plain string match on the portable full path. For example,
        // "/proj/WebContent/VAADIN/themes/mytheme/styles.scss" matches theme "mytheme", but the
        // theme folder itself does not, because of the trailing slash. Copies under build output
        // folders are excluded.
        if ( res != null && !isInBuildFolder( res ) && res
                .getFullPath().toPortableString()
                .contains( "/VAADIN/themes/" + theme + "/" ) ) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the given resource is under the build folder
     *
     * @param res
     *            a resource
     * @return true if the given resource is under the build folder, false
     *         otherwise
     */
    private static boolean isInBuildFolder( IResource res ) {
        // A prefix test on the project-relative path string, so any path beginning with "target"
        // or "build", such as "buildtools/x", counts as a build folder.
        String folderPath = res.getProjectRelativePath().toPortableString();
        if ( folderPath.startsWith( "target" ) || folderPath.startsWith( "build" ) ) {
            return true;
        }
        return false;
    }

    private static Stream<IAnnotation> getThemeAnnotation( IType type ) {
        try {
            IAnnotation annotation = getAnnotation( type, THEME );

            // Returns zero or one element so flatMap can drop types without the annotation.
            return annotation != null ? Stream.of( annotation )
                    : Stream.empty();
        } catch ( JavaModelException e ) {
            // On error the type contributes no theme and scanning continues with the other UI
            // types.
            LOGGER.log( Level.SEVERE, e, () -> String.format(
                    "Could not get annotation type for %s", type ) );
        }
        return Stream.empty();
    }

    private static Stream<String> getAnnotationValues(
            IAnnotation annotation ) {

        List<String> values = new ArrayList<>();
        try {
            for ( IMemberValuePair pair : annotation.getMemberValuePairs() ) {
                // Only the value member is read; a null value is skipped and the rest is cast to
                // String.
                if ( VALUE.equals( pair.getMemberName() )
                        && pair.getValue() != null ) {
                    values.add( (String) pair.getValue() );
                }
            }

            return values.stream();
        } catch ( JavaModelException e ) {
            LOGGER.log( Level.SEVERE, e, () -> String.format(
                    "Could not get annotation values for %s", annotation ) );
        }
        return Stream.empty();
    }

    private static ClassHierarchyReflectiveInfo<Object> getUIComponents(
            IProject project ) {
        try {
            return ClassHierarchyReflectiveInfo.getClassHierarchy( project, UI,
                    ClassHierarchyReflectiveInfo.RelationType.SUB_TYPES );
        } catch ( CoreException e ) {
            // The caller treats the null result as no UI classes and so no declared themes.
            LOGGER.log( Level.SEVERE, e, () -> String.format(
                    "Could not get UI annotation values for %s", project ) );
        }
        return null;
    }
}
